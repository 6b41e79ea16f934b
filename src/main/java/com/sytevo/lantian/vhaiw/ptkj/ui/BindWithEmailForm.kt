/*
 * Builds a dialog form that binds a new account name, password and email to an existing user.
 * Construction reads the "arg.user" entry, and only when it holds an LTUser does it pick an icon,
 * show the display name, look up the four input fields and wire the back, quick-account, reset and
 * join buttons. The join handler validates the inputs, hashes the password and calls bind, which
 * hands off to Plugin.bindWithAccount. getQuickAccount asks the plugin for a generated account
 * name and puts it into the user field.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.AppUtil

/**
 * aActivity is declared nullable but is asserted non-null with !!, so passing null throws before
 * any view is built; aArgs is only read for its "arg.user" entry.
 */
class BindWithEmailForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>) : BaseForm(aActivity!!), YQConstants {
    /**
     * These lateinit fields, and mBindButton, are assigned only when "arg.user" holds an LTUser,
     * and any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mETUser: EditText
    private lateinit var mETPwd1: EditText
    private lateinit var mETPwd2: EditText
    private lateinit var mETEmail: EditText
    private lateinit var mBindButton: Button

    init {

        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_bind_email)

        val o = aArgs["arg.user"]
        if (o is LTUser) {
            val user = o
            val icon = findViewById<ImageView>(R.id.mosdk_iv_icon)
            // The icon is chosen in order: guests first, then quick accounts by Facebook and then
            // Google, and every other user gets the platform icon. A quick account bound to
            // neither keeps whatever image the layout supplies.
            if (user.isGuestAccount) {
                icon.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_morlia_icon_g_48"))
            } else if (user.isQuickAccount()) {
                if (user.isFacebookBound()) {
                    icon.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_facebook_icon_48"))
                } else if (user.isGoogleAccount) {
                    icon.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_google_icon_48"))
                }
            } else {
                icon.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_morlia_icon_48"))
            }

            val tvUser = findViewById<TextView>(R.id.mosdk_tv_user)
            tvUser.setTextColor(AppUtil.getColorRes(context, "mosdk_view_list_item_name_cr2"))
            tvUser.text = AppUtil.getAccountDisplayName(context, user)

            mETUser = findViewById<EditText>(R.id.mosdk_et_user)
            mETPwd1 = findViewById<EditText>(R.id.mosdk_et_pwd1)
            mETPwd2 = findViewById<EditText>(R.id.mosdk_et_pwd2)
            mETEmail = findViewById<EditText>(R.id.mosdk_et_email)

            val button = findViewById<ImageButton>(R.id.mosdk_id_back)
            button.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    this@BindWithEmailForm.onBackPressed()
                }
            })

            findViewById<Button>(R.id.mosdk_get_quick_account)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(arg0: View) {
                            this@BindWithEmailForm.getQuickAccount()
                        }
                    })

            findViewById<Button>(R.id.mosdk_id_reset)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(arg0: View) {
                            mETUser.setText("")
                            mETPwd1.setText("")
                            mETPwd2.setText("")
                            mETEmail.setText("")
                        }
                    })

            val joinButton = findViewById<Button>(R.id.mosdk_id_join)
            joinButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(arg0: View) {
                    // The trim removes any leading or trailing character with code up to a space,
                    // which includes control characters. The passwords and the email are used
                    // exactly as typed.
                    val account = mETUser.text.toString().trim({ it <= ' ' })
                    val pwd1 = mETPwd1.text.toString()
                    val pwd2 = mETPwd2.text.toString()
                    val email = mETEmail.text.toString()
                    // The checks run in a fixed order, and the first one that fails shows its
                    // message and returns. For example, an empty account with two mismatched
                    // passwords reports only the empty account.
                    if (account.isEmpty()) {
                        AppUtil.showInfoRes(context, "mosdk_str_i_acc_new_empty")
                        return
                    }
                    if (!AppUtil.isAlphanumeric(account)) {
                        AppUtil.showInfoRes(context, "mosdk_str_i_invalid_acc")
                        return
                    }
                    if (pwd1.isEmpty()) {
                        AppUtil.showInfoRes(context, "mosdk_str_i_pwd_empty")
                        return
                    }
                    if (!AppUtil.hasMinLengthSix(pwd1)) {
                        AppUtil.showInfoRes(context, "mosdk_str_i_pwd1_invalid")
                        return
                    }
                    if (pwd2.isEmpty()) {
                        AppUtil.showInfoRes(context, "mosdk_str_i_pwd2_empty")
                        return
                    }
                    if (pwd1 != pwd2) {
                        AppUtil.showInfoRes(context, "mosdk_str_i_pwd2_n_match")
                        return
                    }
                    if (email.isEmpty()) {
                        AppUtil.showInfoRes(context, "mosdk_str_i_email_empty")
                        return
                    }
                    if (!AppUtil.isValidEmail(email)) {
                        AppUtil.showInfoRes(context, "mosdk_str_i_email_invalid")
                        return
                    }
                    // Only the digest of pwd1 goes further. pwd2 is used just for the equality
                    // check above.
                    val md5Pwd = AppUtil.md5(pwd1)
                    // bind runs only when isMd5Digest accepts the hash. Otherwise the user sees
                    // the generic account-or-password message.
                    if (AppUtil.isMd5Digest(md5Pwd)) {
                        bind(user.ID, account, md5Pwd, email)
                        return
                    } else {
                        AppUtil.showInfoRes(context, "mosdk_str_i_acc_or_pwd_error")
                        return
                    }
                }
            })
            // The join button is kept so that setAllBtnSendersEnable can turn it back on.
            mBindButton = joinButton
        } else {
            // In this case the layout is still shown, but no buttons get listeners and the fields
            // stay unassigned.
            KHLog.info("AccountForm.<ApplicationInit>: invalid user")
        }
    }

    /**
     * Going back is handed to the hosting activity's back() instead of being handled by the form
     * itself.
     */
    override fun onBackPressed() {
        this.activity.back()
    }

    /**
     * Plugin.getInstance() is asserted non-null. The result comes back asynchronously through the
     * callback, which only ever writes to mETUser.
     */
    private fun getQuickAccount() {
        val plugin = Plugin.getInstance()!!
        plugin.fetchQuickAccount(this.activity,
                object : JoinWithPhoneForm.QuickAccountCallback {
                    override fun onResult(aMap: Map<String, Any>) {
                        // The result map must hold an Int under "arg.return" and a QWActivity
                        // under "arg.activity". If either is missing or of another type, the
                        // result is only logged and hideLoading is never called.
                        val o = aMap["arg.return"]
                        if (o is Int) {
                            val intValue = o.toInt()
                            val o1 = aMap["arg.activity"]
                            if (o1 is QWActivity) {
                                QWActivity.hideLoading()

                                when (intValue) {
                                    0 -> {
                                        // On code 0, the "account" value is cast to a nullable
                                        // String and written into the user field as is.
                                        val s = aMap["account"] as String?
                                        mETUser.setText(s)
                                    }
                                    100100 -> {
                                        KHLog.info("get qucik account failed - network.")
                                        AppUtil.showErrorRes(o1, "mosdk_str_i_network_error")
                                    }
                                    100101 -> {
                                        KHLog.info("invalid get qucik account data")
                                        AppUtil.showErrorRes(o1, "mosdk_str_i_data_error")
                                    }
                                    100103 -> {
                                        KHLog.info("get qucik account failed - args.")
                                        AppUtil.showErrorRes(o1, "mosdk_str_i_args_error")
                                    }
                                    500200 -> {
                                        // The 500200 branch expects "code" to hold an Int. That
                                        // value, rather than a string resource, is what
                                        // showErrorCode receives.
                                        val intValue1 = aMap.get("code") as Int
                                        val s2 = aMap["message"] as String?
                                        KHLog.info("get qucik account failed - %s|%s", intValue1, s2)
                                        AppUtil.showErrorCode(o1, intValue1)
                                    }
                                    else -> {
                                        KHLog.info("get qucik account failed - unknown.")
                                        AppUtil.showErrorRes(o1, "mosdk_str_i_unknown_error")
                                    }
                                }
                            } else {
                                KHLog.info("HYActivity.onGetAuickAccount: invalid activity")
                            }
                        } else {
                            KHLog.info("HYActivity.onGetAuickAccount: invalid return")
                        }

                    }

                })
    }

    /**
     * aPassword arrives here as the md5 hash from the join handler, not the plain text. Without a
     * login listener, the call is only logged and the user sees no message.
     */
    private fun bind(aUid: String, aName: String, aPassword: String, aEmail: String) {
        if (SyteVo.getInstance().loginListener == null) {
            KHLog.info("BindView.bind: invalid listener")
            return
        }
        val plugin = Plugin.getInstance()!!
        plugin.bindWithAccount(activity, aUid, aName, aPassword, aEmail)
    }


    /**
     * This re-enables the join button held in mBindButton, so it requires that construction took
     * the LTUser branch.
     */
    fun setAllBtnSendersEnable() {
        mBindButton.setEnabled(true)
    }

}
