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
import com.sytevo.lantian.vhaiw.platformapi.Plugin
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.AppUtil

class BindWithEmailForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>) : BaseForm(aActivity!!), YQConstants {
    private lateinit var mETUser: EditText
    private lateinit var mETPwd1: EditText
    private lateinit var mETPwd2: EditText
    private lateinit var mETEmail: EditText
    private lateinit var mResetButton: Button

    init {

        val b = context

        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_bind_email)

        val o = aArgs["arg.user"]
        if (o is LTUser) {
            val c = o
            val icon = findViewById<ImageView>(R.id.mosdk_iv_icon)
            if (c.isGuestAccount) {
                icon.setImageBitmap(ImageLoader.getBitmap(b, "mosdk_morlia_icon_g_48"))
            } else if (c.isQuickAccount()) {
                if (c.isFacebookBound()) {
                    icon.setImageBitmap(ImageLoader.getBitmap(b, "mosdk_facebook_icon_48"))
                } else if (c.isGoogleAccount) {
                    icon.setImageBitmap(ImageLoader.getBitmap(b, "mosdk_google_icon_48"))
                }
            } else {
                icon.setImageBitmap(ImageLoader.getBitmap(b, "mosdk_morlia_icon_48"))
            }

            val tvUser = findViewById<TextView>(R.id.mosdk_tv_user)
            tvUser.setTextColor(AppUtil.getColorRes(b, "mosdk_view_list_item_name_cr2"))
            tvUser.text = AppUtil.getAccountDisplayName(b, c)

            mETUser = findViewById<EditText>(R.id.mosdk_et_user) as EditText
            mETPwd1 = findViewById<EditText>(R.id.mosdk_et_pwd1) as EditText
            mETPwd2 = findViewById<EditText>(R.id.mosdk_et_pwd2) as EditText
            mETEmail = findViewById<EditText>(R.id.mosdk_et_email) as EditText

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

            val button1 = findViewById<Button>(R.id.mosdk_id_join)
            button1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(arg0: View) {
                    val s = mETUser.text.toString().trim({ it <= ' ' })
                    val s1 = mETPwd1.text.toString()
                    val s2 = mETPwd2.text.toString()
                    val s3 = mETEmail.text.toString()
                    if (s.isEmpty()) {
                        AppUtil.showInfoRes(b, "mosdk_str_i_acc_new_empty")
                        return
                    }
                    if (!AppUtil.isAlphanumeric(s)) {
                        AppUtil.showInfoRes(b, "mosdk_str_i_invalid_acc")
                        return
                    }
                    if (s1.isEmpty()) {
                        AppUtil.showInfoRes(b, "mosdk_str_i_pwd_empty")
                        return
                    }
                    if (!AppUtil.hasMinLengthSix(s1)) {
                        AppUtil.showInfoRes(b, "mosdk_str_i_pwd1_invalid")
                        return
                    }
                    if (s2.isEmpty()) {
                        AppUtil.showInfoRes(b, "mosdk_str_i_pwd2_empty")
                        return
                    }
                    if (s1 != s2) {
                        AppUtil.showInfoRes(b, "mosdk_str_i_pwd2_n_match")
                        return
                    }
                    if (s3.isEmpty()) {
                        AppUtil.showInfoRes(b, "mosdk_str_i_email_empty")
                        return
                    }
                    if (!AppUtil.isValidEmail(s3)) {
                        AppUtil.showInfoRes(b, "mosdk_str_i_email_invalid")
                        return
                    }
                    val s4 = AppUtil.md5(s1)
                    if (AppUtil.isMd5Digest(s4)) {
                        bind(c.ID, s, s4, s3)
                        return
                    } else {
                        AppUtil.showInfoRes(b, "mosdk_str_i_acc_or_pwd_error")
                        return
                    }
                }
            })
            mResetButton = button1
        } else {
            KHLog.info("AccountForm.<ApplicationInit>: invalid user")
        }
    }

    override fun onBackPressed() {
        this.activity.back()
    }

    private fun getQuickAccount() {
        val plugin = Plugin.getInstance()!!
        plugin.fetchQuickAccount(this.activity,
                object : JoinWithPhoneForm.QuickAccountCallback {
                    override fun onResult(aMap: Map<String, Any>) {
                        val o = aMap["arg.return"]
                        if (o is Int) {
                            val intValue = o.toInt()
                            val o1 = aMap["arg.activity"]
                            if (o1 is QWActivity) {
                                QWActivity.hideLoading()

                                when (intValue) {
                                    0 -> {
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

    private fun bind(aUid: String, aName: String, aPassword: String, aEmail: String) {
        if (SyteVo.getInstance().loginListener == null) {
            KHLog.info("BindView.bind: invalid listener")
            return
        }
        val plugin = Plugin.getInstance()!!
        plugin.bindWithAccount(activity, aUid, aName, aPassword, aEmail)
    }


    fun setAllBtnSendersEnable() {
        mResetButton.setEnabled(true)
    }

}
