/*
 * Collects a new account's name, two password entries and an email, checks them in a fixed order,
 * and passes the name, the MD5 of the password and the email to Plugin.joinWithEmail. The join
 * button's listener runs the checks. The first failure shows an info message, records a "joinfail"
 * statistic and stops, so later fields are not checked. join does not go on unless the SyteVo
 * instance has a login listener. Another button asks Plugin for a quick account and, on success,
 * writes the returned name into the user field. A reset button clears all four fields.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.AppUtil
import java.util.HashMap

/**
 * The activity argument is forced non-null with !!, so passing null throws before BaseForm is
 * constructed.
 */
internal class JoinWithEmailForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : BaseForm(aActivity!!), YQConstants {
    private val mETUser: EditText
    private val mETPwd1: EditText
    private val mETPwd2: EditText
    private val mETEmail: EditText
    private val joinButton: Button

    init {
        val context = context

        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)

        setContentView(R.layout.mosdk_form_join_with_email)

        mETUser = findViewById(R.id.mosdk_et_user) as EditText
        mETPwd1 = findViewById(R.id.mosdk_et_pwd1) as EditText
        mETPwd2 = findViewById(R.id.mosdk_et_pwd2) as EditText
        mETEmail = findViewById(R.id.mosdk_et_email) as EditText

        var button: ImageButton
        button = findViewById(R.id.mosdk_id_back) as ImageButton
        button.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        var btn: Button
        btn = findViewById(R.id.mosdk_get_quick_account) as Button
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getQuickAccount()
            }

        })

        // Reset only clears the four fields. It records no statistic and leaves the join button's
        // enabled state as it is.
        btn = findViewById(R.id.mosdk_id_reset) as Button
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mETUser.setText("")
                mETPwd1.setText("")
                mETPwd2.setText("")
                mETEmail.setText("")
            }

        })

        btn = findViewById(R.id.mosdk_id_join) as Button
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // strips spaces and control characters from both ends
                val account = mETUser.text.toString().trim { it <= ' ' }
                // The passwords and the email are read untrimmed, so "pass12 " and "pass12" count
                // as different and fail the match check below.
                val pwd1 = mETPwd1.text.toString()
                val pwd2 = mETPwd2.text.toString()
                val email = mETEmail.text.toString()

                // "join" is recorded on every press before any check, so a press that fails
                // validation records both "join" and "joinfail".
                SyteVo.getInstance().sendCustomEventStatistics("join")
                // The checks run in this order: account, first password, second password, email.
                // For example, with account "bob1" and passwords "secret1" and "secret2", once the
                // first two checks pass, the press stops at the mismatch and the email is never
                // examined.
                if (account.isNotEmpty()) {
                    if (!AppUtil.isAlphanumeric(account)) {
                        AppUtil.showInfoRes(context, "mosdk_str_i_invalid_acc")
                        SyteVo.getInstance().sendCustomEventStatistics("joinfail")
                        return
                    }
                    if (pwd1.isNotEmpty()) {
                        if (!AppUtil.hasMinLengthSix(pwd1)) {
                            AppUtil.showInfoRes(context, "mosdk_str_i_pwd1_invalid")
                            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
                            return
                        }
                        if (pwd2.isNotEmpty()) {
                            if (pwd1 != pwd2) {
                                AppUtil.showInfoRes(context, "mosdk_str_i_pwd2_n_match")
                                SyteVo.getInstance().sendCustomEventStatistics("joinfail")
                                return
                            }
                            if (email.isNotEmpty()) {
                                if (!AppUtil.isValidEmail(email)) {
                                    AppUtil.showInfoRes(context, "mosdk_str_i_email_invalid")
                                    SyteVo.getInstance().sendCustomEventStatistics("joinfail")
                                    return
                                }
                                // join receives the digest of pwd1, not the raw password; pwd2
                                // serves only the equality check. If the digest fails isMd5Digest,
                                // the generic account-or-password message is shown.
                                val md5Pwd = AppUtil.md5(pwd1)
                                if (!AppUtil.isMd5Digest(md5Pwd)) {
                                    AppUtil.showInfoRes(context, "mosdk_str_i_acc_or_pwd_error")
                                    SyteVo.getInstance().sendCustomEventStatistics("joinfail")
                                    return
                                }
                                join(account, md5Pwd, email)
                            } else {
                                AppUtil.showInfoRes(context, "mosdk_str_i_email_empty")
                                SyteVo.getInstance().sendCustomEventStatistics("joinfail")
                            }
                        } else {
                            AppUtil.showInfoRes(context, "mosdk_str_i_pwd2_empty")
                            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
                        }
                    } else {
                        AppUtil.showInfoRes(context, "mosdk_str_i_pwd_empty")
                        SyteVo.getInstance().sendCustomEventStatistics("joinfail")
                    }
                } else {
                    AppUtil.showInfoRes(context, "mosdk_str_i_acc_new_empty")
                    SyteVo.getInstance().sendCustomEventStatistics("joinfail")
                }
                return
            }

        })

        // At this point btn holds the join button, because mosdk_id_join was its last assignment.
        // Reordering the lookups above would store a different button here.
        joinButton = btn

    }

    override fun onBackPressed() {
        activity.back()
    }

    /**
     * The login listener only decides whether the call goes ahead and is not passed on. When it is
     * null, the attempt is logged and counted as "joinfail", and Plugin is never called.
     * Plugin.getInstance() is forced non-null.
     */
    fun join(aName: String?, aPassword: String?, aEmail:String?) {
        val listener = SyteVo.getInstance().loginListener
        if (listener == null) {
            KHLog.info("LoginView.login: invalid listener")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }

        val plugin = Plugin.getInstance()
        plugin!!.joinWithEmail(activity, aName, aPassword, aEmail)

    }

    private fun getQuickAccount(): Unit {
        val plugin = Plugin.getInstance()
        // The result arrives as a map. "arg.return" must be an Int and "arg.activity" a
        // QWActivity; otherwise the callback logs and returns before hideLoading runs.
        plugin!!.fetchQuickAccount(activity, object : JoinWithPhoneForm.QuickAccountCallback {
            override fun onResult(aMap: Map<String, Any>) {
                val obj = aMap.get("arg.return")
                if (obj !is Int) {
                    KHLog.info("HYActivity.onGetAuickAccount: invalid return")
                    return
                }

                // This local activity shadows the form's activity property, so the error messages
                // below appear on the activity carried in the result map.
                val activity = aMap.get("arg.activity")
                if (activity !is QWActivity) {
                    KHLog.info("HYActivity.onGetAuickAccount: invalid activity")
                    return
                }

                QWActivity.hideLoading()

                // Code 0 copies the "account" entry into the user field. Each listed nonzero code
                // shows its own error resource. 500200 logs the map's "code" and "message" and
                // shows that code through showErrorCode. Any other value falls through to the
                // unknown-error resource.
                when (obj as Int) {
                    0 -> {
                        val name = aMap.get("account") as String?
                        mETUser.setText(name)
                    }
                    100103 -> {
                        KHLog.info("get qucik account failed - args.")
                        AppUtil.showErrorRes(activity, "mosdk_str_i_args_error")
                    }
                    100100 -> {
                        KHLog.info("get qucik account failed - network.")
                        AppUtil.showErrorRes(activity, "mosdk_str_i_network_error")
                    }
                    500200 -> {
                        val code = aMap.get("code") as Int
                        val msg = aMap.get("message") as String?
                        KHLog.info("get qucik account failed - %s|%s", code, msg)
                        AppUtil.showErrorCode(activity, code)
                    }
                    100101 -> {
                        KHLog.info("invalid get qucik account data")
                        AppUtil.showErrorRes(activity, "mosdk_str_i_data_error")
                    }
                    else -> {
                        KHLog.info("get qucik account failed - unknown.")
                        AppUtil.showErrorRes(activity, "mosdk_str_i_unknown_error")
                    }
                }
                return
            }

        })
        return Unit
    }

    /**
     * Re-enables only joinButton; no code in this class disables it.
     */
    fun setAllBtnSendersEnable() {
        joinButton.setEnabled(true)
    }

}
