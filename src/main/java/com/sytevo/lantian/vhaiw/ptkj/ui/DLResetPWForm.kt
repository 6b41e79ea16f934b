/*
 * Shows a password-reset form for the account name passed in the arguments, then logs that account
 * in with the credentials the server sends back. The init block inflates the layout and sets up
 * the back button. It binds the two inputs and the reset button only when an account name is
 * present. A click runs resetPW's checks, then sendResetPwRequest sends the account with the MD5
 * digest of the new password. Its success callback hands the JSON reply to loginUser, which
 * registers the user with the Plugin and reports the login.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.ResultCallback2
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.storage.verification.ResetPasswordRequest
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.AppUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * aArgs is read once, for the "arg.user.name" entry.
 */
class DLResetPWForm(aActivity: QWActivity, aArgs: HashMap<String, Any?>) :
    BaseForm(aActivity),
    YQConstants {

    /**
     * When this is null or empty, the views stay unbound and the button gets no listener, so
     * resetPW can never run.
     */
    private val account: String?
    private lateinit var pwEditText: EditText
    private lateinit var repeatPwEditText: EditText
    private lateinit var resetBtn: Button

    init {
        val window = window!!
        window.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_reset_password_layout)

        // This is read only once, at construction. INVISIBLE hides the button but keeps its space
        // in the layout.
        val canBack = aActivity.canBack()
        val context = context
        val backBtn = findViewById<ImageButton>(AppUtil.getViewId(context, "mosdk_id_back"))
        backBtn.setImageBitmap(
            ImageLoader.getBitmap(
                context,
                "mosdk_platform_back"
            )
        )
        backBtn.visibility = if (canBack) View.VISIBLE else View.INVISIBLE
        backBtn.setOnClickListener { onBackPressed() }

        // The cast accepts null, but any value that is not a String throws ClassCastException
        // here.
        account = aArgs["arg.user.name"] as String?

        // The password inputs are only wired up when an account name was passed in
        if (!account.isNullOrEmpty()) {
            pwEditText = findViewById(R.id.mosdk_pw_account)
            repeatPwEditText = findViewById(R.id.mosdk_pw_account_repeat)
            resetBtn = findViewById(R.id.mosdk_reset_password_btn)
            resetBtn.isEnabled = true
            resetBtn.setOnClickListener{
                resetPW()
            }
        }
    }

    /**
     * The checks run in a fixed order, and the first failure shows a message and returns without
     * sending. For example, "abc" and "abd" are both non-empty, so they get past the empty checks
     * and stop at the mismatch check.
     */
    private fun resetPW() {
        val context = context
        val password = pwEditText.text.toString()
        val repeatPassword = repeatPwEditText.text.toString()

        if (password.isEmpty()) {
            pwEditText.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_pwd_empty")
            return
        }

        // Only this digest of the first field is sent; the plain text never leaves this method.
        val passwordMd5 = AppUtil.md5(password)
        if (!AppUtil.isMd5Digest(passwordMd5)) {
            AppUtil.showInfoRes(context, "mosdk_str_i_acc_or_pwd_error")
            return
        }

        if (repeatPassword.isEmpty()) {
            repeatPwEditText.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_pwd2_empty")
            return
        }

        if (password != repeatPassword) {
            AppUtil.showInfoRes(context, "mosdk_str_i_pwd2_n_match")
            return
        }

        val userPasswd = AppUtil.md5(password)
        if (!AppUtil.isMd5Digest(userPasswd)) {
            AppUtil.showInfoRes(context, "mosdk_str_i_acc_or_pwd_error")
            return
        }

        sendResetPwRequest(passwordMd5)
    }

    /**
     * The callback is attached before send so that the reply reaches this form.
     */
    private fun sendResetPwRequest(pw: String) {
        val request = ResetPasswordRequest(activity)
        request.setCallback(object : ResultCallback2 {
            override fun onResult(code: Int, result: Any?) {
                // Both paths re-enable the button before doing anything else.
                resetBtn.isEnabled = true
                val context = context
                AppUtil.showInfoRes(context, "mosdk_str_reset_password_form_form_tip_for_reset_password_success")
                // loginUser expects the keys uid, account and token in this object.
                loginUser(result as JSONObject?)
            }

            override fun onError(error: ZRError?) {
                resetBtn.isEnabled = true
                // A null error throws NullPointerException here, before anything is logged.
                error!!
                KHLog.error("mosdk: code = " + error.code + ",message = " + error.message)
                AppUtil.showToast(context, "", error.message)
            }
        })
        request.send(account, pw)
    }

    /**
     * A uid that is already stored passes even when the limit is reached. For example, with a
     * maximum of 5 and 5 stored users, a new uid gets the limit error and the form stack resets to
     * LoginForm.
     */
    private fun loginUser(jsonObject: JSONObject?) {
        val plugin = SyteVo.getInstance().getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin") as Plugin?
        try {
            val uid = jsonObject!!.getString("uid")
            val account = jsonObject.getString("account")
            val token = jsonObject.getString("token")
            val activity = activity
            if (!plugin!!.hasUser(uid) && plugin.getUserCount() >= plugin.getMaxAccounts()) {
                AppUtil.showErrorRes(activity, "mosdk_str_i_acc_num_limit")
                activity.clear()
                activity.state(LoginForm::class.java)
                return
            }

            val user = plugin.addUser(activity, uid, account, token, true,true,true)
            // A null user means the login is never reported.
            if (user == null) {
                AppUtil.showErrorRes(activity, "mosdk_str_i_internal_error")
                return
            }
            plugin.onUserLoggedIn(activity, user)
        } catch (e: JSONException) {
            KHLog.info("mosdk: $e")
        }
    }

    override fun onBackPressed() {
        val activity = activity
        // When the activity cannot go back, the press is ignored.
        if (!activity.canBack()) {
            return
        }
        activity.back()
    }

    private fun onClose() {
        val activity = activity
        activity.dismiss()
    }
}
