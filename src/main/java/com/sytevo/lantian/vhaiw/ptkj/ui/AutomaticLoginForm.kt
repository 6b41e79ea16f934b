/*
 * Shows a waiting form that prepares every registered auth provider and then, after a two-second
 * delay, attempts an automatic login. It uses a token login with the first stored user, or Google
 * sign-in when no user is stored. initAuths runs from the constructor. It registers this form as
 * listener on each auth and starts the timer, whose callback moves to the main thread before
 * calling Plugin. Auth results come back through the listener methods. Success is handed to
 * Plugin.startAuthByType, failure falls back to guest login and reports statistics events, and
 * cancellation dismisses the activity.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.os.Handler
import android.os.Looper
import com.sytevo.lantian.vhaiw.AuthListener
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHAuth
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import java.util.Timer
import java.util.TimerTask

class AutomaticLoginForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : BaseForm(aActivity!!),
    YQConstants, AuthListener {


    init {
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_google_automatic_login_layout)
        // Called during construction, so listeners are registered and the timer is running before
        // show is ever called.
        initAuths(aActivity,this)
    }


    override fun show() {
        super.show()
    }

    private fun automaticLogin() {
        // The timer callback runs on the Timer's own thread. Posting to the main looper moves the
        // Plugin login calls onto the UI thread.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            val plugin = Plugin.getInstance()!!
            // Index 0 is the first stored user. A null result, such as when no user is stored,
            // falls through to Google sign-in.
            val user = plugin.getUserAt(0)
            if (null != user) {
                automaticTokenLogin(activity, user)
            } else {
                autoLoginWithGoogle(activity)
            }
        }
    }

    private fun automaticTokenLogin(aActivity: QWActivity, aUser: LTUser) {
        val plugin = Plugin.getInstance()!!
        plugin.loginWithToken(aActivity, aUser, true)
    }

    private fun autoLoginWithGoogle(aActivity: QWActivity){
        val auth =SyteVo.getInstance().getAuth("auth.google")
        val plugin = Plugin.getInstance()!!
        plugin.authLoginWith(aActivity, auth)
        // The event is sent right after authLoginWith returns, before any auth result has arrived.
        SyteVo.getInstance().sendCustomEventStatistics("googlelogin")
    }

    /**
     * init auth instance and set proper callback
     */
    fun initAuths(activity: QWActivity?, aListener: AuthListener?) {
        // With no listener, nothing is registered and no timer is scheduled, so no automatic login
        // happens. The same holds when authIds is null.
        if (aListener == null) {
            return
        }
        val sytevo = SyteVo.getInstance()
        val ids = sytevo.authIds
        if (ids != null) {
            // The same activity is stored under three keys so each auth can look up the type it
            // expects.
            val args: HashMap<String, Any?> = HashMap<String, Any?>()
            args["arg.fragment.activity"] = activity
            args["arg.activity"] = activity
            args["arg.context"] = activity
            for (id in ids) {
                KHLog.info("mosdk:getAuth: $id")
                // The non-null assertion throws if an id has no matching auth.
                val auth = sytevo.getAuth(id)!!
                auth.addAuthListener(aListener)
                // Only auths that are not logged in are validated. The first failed validation
                // ends the loop, so later ids get no listener, yet the timer below is still
                // scheduled.
                if (!auth.isLoggedIn()) {
                    if (!auth.validateParams(args)) {
                        break
                    }
                }
            }

            val timer = Timer()
            val task: TimerTask = object : TimerTask() {
                override fun run() {
                    automaticLogin()
                    // Cancelling inside the task makes it one-shot and ends the timer's thread.
                    timer.cancel()
                }
            }
            // 2000 ms delay before automaticLogin runs.
            timer.schedule(task, 2000)

        }
    }

    override fun authLoginSuccess(aAuth: KHAuth?) {
        KHLog.info("mosdk:authLoginSuccess")
        val plugin = Plugin.getInstance()!!
        plugin.startAuthByType(activity, aAuth!!, true)
    }

    override fun authLoginFailure(aAuth: KHAuth?, aError: ZRError?) {
        val plugin = Plugin.getInstance()!!
        // Any auth failure falls back to a guest login and records the "yklogin" event.
        plugin.loginAsGuest(activity)
        SyteVo.getInstance().sendCustomEventStatistics("yklogin")
        val accessToken = aAuth!!.getAccessToken()
        accessToken?.let {
            when (it) {
                "auth.facebook" -> SyteVo.getInstance().sendCustomEventStatistics("fbloginfail")
                "auth.google" -> SyteVo.getInstance().sendCustomEventStatistics("gploginfail")
            }
        }
    }


    override fun authLoginCancelled(aAuth: KHAuth?) {
        KHLog.info("mosdk:authLoginCancelled")
        // A failing dismiss is printed and swallowed so the callback never throws back into the
        // auth.
        try {
            activity.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun authLogoutSuccess(aAuth: KHAuth?) {
        KHLog.info("mosdk:authLogoutSuccess")
    }

    /**
     * Logout failures are ignored.
     */
    override fun authLogoutFailure(aAuth: KHAuth?, aError: ZRError?) {

    }

}
