/*
 * Offers ways to bind the user passed as "arg.user": it shows that account's icon and display
 * name, a Google bind button and an account/password bind button. The constructor first registers
 * the form as AuthListener on the configured auth plugins through initAuths, and only then checks
 * the user. The Google button starts Plugin.authLoginWith, and the result comes back through the
 * AuthListener callbacks. On success, bindWithGoogle gets the stored user's ID and token plus the
 * Google user ID. On cancel or failure, an error is shown and a statistics event is sent. If
 * "arg.user" is not an LTUser, the layout is shown without any click handlers and mUser stays
 * null.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.sytevo.lantian.vhaiw.AuthListener
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHAuth
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.ResourceUtils

class SelectBindStyleForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>) : BaseForm(aActivity!!), YQConstants, AuthListener {
    /**
     * Set only when "arg.user" is an LTUser; accountAndPasswordBind and authLoginSuccess read it
     * later.
     */
    private var mUser: LTUser? = null

    init {
        getWindow()!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        var lContext = getContext()
        setContentView(R.layout.mosdk_form_select_account_bind_style)
        // Runs before the user check, so the auth listeners are registered even when the user
        // argument is invalid.
        initAuths(aActivity, this)
        val lUser = aArgs.get("arg.user")
        if (lUser is LTUser) {
            mUser = lUser

            // 返回按钮
            var lButton = findViewById(R.id.mosdk_id_back) as ImageButton
            lButton.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_back"))
            // The button is hidden only when "arg.hide.back" holds Boolean true; INVISIBLE keeps
            // the space it takes in the layout.
            if (aArgs.get("arg.hide.back") is Boolean && aArgs.get("arg.hide.back") == true) {
                lButton.setVisibility(View.INVISIBLE)
            } else {
                lButton.setVisibility(View.VISIBLE)
                lButton.setOnClickListener(View.OnClickListener {
                    onBackPressed()
                })
            }

            //----------------- 关闭按钮
            val lCloseBtn = findViewById(R.id.mosdk_id_close) as ImageButton
            lCloseBtn.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_close"))
            lCloseBtn.setVisibility(View.VISIBLE)
            lCloseBtn.setOnClickListener(View.OnClickListener {
                val lSyteVo = SyteVo.getInstance()
                // Re-enables the floating window before dismissing.
                lSyteVo.enableFloatWondowToShow(lContext)
                onClose()
            })

            // icon
            var lIconView = findViewById(R.id.mosdk_iv_icon) as ImageView
            // 这里检测是否是游客，是显示游客
            if (lUser.isGuestAccount()) {
                // guest
                lIconView.setImageBitmap(ImageLoader.getBitmap(lContext, "mosdk_morlia_icon_g_120"))
            } else {
                // A quick account shows the Facebook icon if Facebook is bound, otherwise the
                // Google icon if it is a Google account; if neither applies, the layout's icon is
                // left unchanged.
                if (lUser.isQuickAccount()) {
                    if (lUser.isFacebookBound()) {
                        lIconView.setImageBitmap(ImageLoader.getBitmap(lContext, "mosdk_facebook_icon_120"))
                    } else if (lUser.isGoogleAccount()) {
                        lIconView.setImageBitmap(ImageLoader.getBitmap(lContext, "mosdk_google_icon_120"))
                    }
                } else {
                    lIconView.setImageBitmap(ImageLoader.getBitmap(lContext, "mosdk_morlia_icon_120"))
                }

            }
            // username
            var lUsernameView = findViewById(R.id.mosdk_tv_user) as TextView
            val displayName = ResourceUtils.getAccountDisplayName(getContext(), lUser)

            lUsernameView.setText(displayName)

            // google  bind
            var googleAccountBindBtn =
                    findViewById(R.id.mosdk_id_account_select_bind_style_google_account_bind_btn) as Button
            // The Google button is hidden if the user is a Google account or its third-party type
            // is "google"; only otherwise does a tap start Google login.
            if (lUser.isGoogleAccount()) {
                googleAccountBindBtn.setVisibility(View.GONE)
            } else {
                // 已是 google 第三方帐号时隐藏
                if ("google" != lUser.getThirdType()) {
                    googleAccountBindBtn.setOnClickListener(View.OnClickListener {
                        googleAccountBind()
                    })
                } else {
                    googleAccountBindBtn.setVisibility(View.GONE)
                }
            }


            // 帐号密码
            var accountPassWordBindBtn =
                    findViewById<View>(R.id.mosdk_id_account_select_bind_style_account_pw_bind_btn)
            // Always clickable; accountAndPasswordBind decides whether anything happens.
            accountPassWordBindBtn.setOnClickListener(View.OnClickListener {
                accountAndPasswordBind()
            })
        } else {
            KHLog.info("BindAccountForm.<ApplicationInit>: invalid user")
        }
    }


    /**
     * init auth plugins
     */
    fun initAuths(aAuthFragmentActivity: QWActivity?, aAuthListener: AuthListener?) {
        // Without a listener nothing is registered.
        if (null == aAuthListener) {
            return
        }
        //获取配置的所有第三方登录ID
        val lSyteVo = SyteVo.getInstance()
        val lAuthIds = lSyteVo.authIds
        if (null != lAuthIds) {
            // 用于穿透到每个sdk中activity
            var lStartArgs: HashMap<String, Any?> = HashMap<String, Any?>()
            lStartArgs.put("arg.fragment.activity", aAuthFragmentActivity)
            lStartArgs.put("arg.activity", aAuthFragmentActivity)
            lStartArgs.put("arg.context", aAuthFragmentActivity)
            for (name in lAuthIds) {
                KHLog.info("mosdk:getAuth: " + name)
                val auth = lSyteVo.getAuth(name)

                // The listener is added before the login check, so every auth visited up to an
                // early return receives callbacks.
                auth!!.addAuthListener(aAuthListener)

                // Parameters are checked only for auths that are not logged in; the first invalid
                // one returns at once, leaving later auth IDs unregistered.
                if (!auth.isLoggedIn()) {
                    // 检查第登录参数是否合法
                    if (!auth.validateParams(lStartArgs)) {
                        // 第三方登录配置错误
                        return
                    }
                }
            }
        }
    }

    private fun accountAndPasswordBind() {
        // Only a third-party account moves on to BindWithPhoneForm; any other user just logs.
        if (null == mUser || !mUser!!.isThirdAccount()) {
            KHLog.info("mosdk: accountAndPasswordBind null == mUser||!mUser.isThirdAccount()")
            return
        }
        val lArgs = HashMap<String, Any>()
        lArgs.put("arg.user", mUser!!)

        getActivity().state(BindWithPhoneForm::class.java, lArgs, true)
    }

    private fun googleAccountBind() {
        loginWithGoogle(getActivity())
    }

    /**
     * 授权第三方登录
     */
    private fun loginWithGoogle(aActivity: QWActivity) {
        // google sdk 调用
        var lSyteVo = SyteVo.getInstance()
        // Looks up the plugin registered under "auth.google" and hands it to Plugin to start the
        // login.
        var lGoogleAuth = lSyteVo.getAuth("auth.google")
        var lPlugin = Plugin.getInstance()
        lPlugin!!.authLoginWith(aActivity, lGoogleAuth)
    }

    override fun authLoginSuccess(aAuth: KHAuth?) {
        var lPlugin = Plugin.getInstance()
        // Branches on the value returned by getAccessToken; only "auth.google" and "auth.facebook"
        // lead to an action.
        when(aAuth!!.getAccessToken()){
            "auth.google" -> {
                // facebook    +  g bind
                lPlugin!!.bindWithGoogle(
                        getActivity(),
                        mUser!!.getID(),
                        mUser!!.token,
                        aAuth!!.getUserId()
                )
            }
            "auth.facebook" -> {
                // The Facebook result logs in with its user ID and nickname rather than binding.
                lPlugin!!.loginWithFacebook(getActivity(), aAuth.getUserId(), aAuth.getNickname())
            }
        }
    }

    /**
     * For Facebook only the statistics event is sent; for Google the user also sees the
     * cannot-bind message.
     */
    override fun authLoginCancelled(aAuth: KHAuth?) {
        when (aAuth!!.getAccessToken()) {
            "auth.facebook" -> {
                var lSyteVo = SyteVo.getInstance()
                lSyteVo.sendCustomEventStatistics("fbloginfail")//Facebook
            }
            "auth.google" -> {
                ResourceUtils.showErrorRes(
                        getContext(),
                        "mosdk_platform_str_account_bind_style_account_unnable_to_bind_google_message"
                )
                var lSyteVo = SyteVo.getInstance()
                lSyteVo.sendCustomEventStatistics("gploginfail")//google
            }

        }
    }

    /**
     * Handles each branch the same way as authLoginCancelled.
     */
    override fun authLoginFailure(aAuth: KHAuth?, aError: ZRError?) {
        when (aAuth!!.getAccessToken()) {
            "auth.facebook" -> {
                var lSyteVo = SyteVo.getInstance()
                lSyteVo.sendCustomEventStatistics("fbloginfail")//Facebook
            }
            "auth.google" -> {
                ResourceUtils.showErrorRes(
                        getContext(),
                        "mosdk_platform_str_account_bind_style_account_unnable_to_bind_google_message"
                )
                var lSyteVo = SyteVo.getInstance()
                lSyteVo.sendCustomEventStatistics("gploginfail")//google
            }

        }
    }

    override fun authLogoutSuccess(aAuth: KHAuth?) {
        KHLog.info("authLoginSuccess: " + aAuth!!.getUserId())
        var lPlugin = Plugin.getInstance()
        // After a logout, the auth flow is started again for the same auth.
        lPlugin!!.startAuthByType(this.getActivity(), aAuth)
    }

    override fun authLogoutFailure(aAuth: KHAuth?, aError: ZRError?) {
    }


    override fun onBackPressed() {
        // Does nothing when the activity has no previous form to go back to.
        if (!getActivity().canBack()) {
            return
        }
        getActivity().back()
    }

    private fun onClose() {
        getActivity().dismiss()
    }
}
