/*
 * Listens on the SyteVo event bus for flow-control and login-success events and decides how a
 * newly logged-in user enters the game. The two flow events set controlFlowActive, and the next
 * login reads it to choose startGameFlow or startNormalGame. The control flow opens
 * SmallGameActivity when the config flag is "Y" and otherwise hands the user to the game-control
 * listener with way 0; the normal flow uses way 1. When neither path enters the game,
 * notifyLoginListener sends the plain login-success callback. pluginInit must run first, because
 * it adds the listener that lets accept receive events.
 */
package com.sytevo.lantian.vhaiw.gamecore

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.gamecore.smallGame.SmallGameActivity
import com.sytevo.lantian.vhaiw.platformapi.SdkPreferences
import com.sytevo.lantian.vhaiw.ui.QWActivity

class Plugin : LMPlugin, YQConstants, ParamFilter {

    // True after the "under control" flow event; cleared when the normal game flow starts.
    var underControl = false
        /**
         * Other classes can read this, but only this class changes it: the under.control event
         * sets it, and only startNormalGame clears it.
         */
        private set
    // Set by the flow-control events; routes the login through the game-control flow.
    private var controlFlowActive = false
    // True once the game has been entered after the current login.
    private var gameEntered = false
    /**
     * Guards pluginInit so the listener is added to SyteVo only once.
     */
    private var initialized = false

    override fun pluginId(): String = "com.sytevo.lantian.vhaiw.gamecore.Plugin"
    override fun pluginName(): String = "gamecore"
    override fun pluginVersion(): String? = null
    override fun pluginInVersion(): String? = null
    override fun pluginActived(aContext: Context?): Boolean = false
    override fun pluginInactived(aContext: Context?): Boolean = false
    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean = false
    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean = false
    override fun pluginOnDestroy(aContext: Context?) {
    }

    override fun pluginInit(aContext: Context?): Boolean {
        // Already initialized: do not register the listener again.
        if (initialized) {
            KHLog.info("mosdk: gamecore reInit")
            return true
        }
        // Once this listener is added, SyteVo delivers events to accept; removeListener in
        // pluginDestory reverses it.
        SyteVo.getInstance().addListener(this)
        KHLog.info("mosdk: gamecore ApplicationInit success")
        initialized = true
        return true
    }

    override fun pluginDestory() {
        SyteVo.getInstance().removeListener(this)
    }

    /**
     * Dispatches on the bundle name and always returns false; unknown names are ignored. A null
     * bundle throws at the !!, and an arg.activity of the wrong type throws ClassCastException.
     */
    override fun accept(aParamBundle: ParamBundle?): Boolean {
        when (aParamBundle!!.name) {
            "event.platform.game.flow.under.control" -> {
                underControl = true
                controlFlowActive = true
                val activity = aParamBundle.getArg<Any?>("arg.activity") as Activity
                SyteVo.getInstance().sendCustomEventStatistics(activity, "chushihua black")
            }
            "event.platform.game.flow.without.control" -> {
                // Leaves underControl unchanged; only controlFlowActive decides the next login's
                // route.
                controlFlowActive = false
                val activity = aParamBundle.getArg<Any?>("arg.activity") as Activity
                SyteVo.getInstance().sendCustomEventStatistics(activity, "nchushihua ok")
            }
            "event.platform.billing.userHasLogged" -> {
                val activity = aParamBundle.getArg<Any?>("arg.activity") as QWActivity
                val user = aParamBundle.getArg<Any?>("arg.user") as LTUser
                handleLoginSuccess(activity, user)
            }
        }
        return false
    }

    // Entry point for the login-success event. Routes to the game-control flow or the
    // normal direct-enter flow depending on the flow-control state.
    fun handleLoginSuccess(aActivity: QWActivity?, aUser: LTUser?) {
        // Sent before the null checks, so it is counted even when the login is then dropped.
        SyteVo.getInstance().sendCustomEventStatistics("login success")
        if (aActivity == null) {
            KHLog.error("mosdk: morliaGameControl activity == null")
            return
        }
        // The activity is dismissed before the user check, so a null user still closes it.
        aActivity.dismiss()

        if (aUser == null) {
            KHLog.error("mosdk: morliaGameControl user == null")
            return
        }

        // Reset for each login so that an earlier entry cannot suppress this login's fallback
        // callback.
        gameEntered = false
        // For example, under.control followed by a login goes to startGameFlow, and
        // without.control followed by a login goes to startNormalGame.
        if (controlFlowActive) {
            startGameFlow(aActivity, aUser)
        } else {
            startNormalGame(aActivity, aUser)
            SyteVo.getInstance().sendCustomEventStatistics("normal games")
        }
    }

    // Routes through the small-game flow (if enabled) or the game-control listener.
    private fun startGameFlow(aActivity: Activity, aUser: LTUser) {
        // Record 1 is kept only if the game is entered; the fallback below resets it to 0.
        SdkPreferences.saveOfficialServerRecord(aActivity, 1)
        val syteVo = SyteVo.getInstance()
        val smallGameEnable = syteVo.getValue("mosdk_game_control_small_game_enable")
        // Only the exact string "Y" enables the small game; null or any other value takes the
        // listener path.
        if ("Y" == smallGameEnable) {
            // Small-game mode: open the embedded game page.
            val smallGameIntent = Intent(aActivity.applicationContext, SmallGameActivity::class.java)
            aActivity.startActivity(smallGameIntent)
            // Counted as entered as soon as the activity is started, not when its page loads.
            gameEntered = true
            KHLog.info("msodk：Y.equals(smallGameEnable) ")
        } else {
            val gameControlListener = SyteVo.getInstance().mGameControlListener
            if (gameControlListener == null) {
                KHLog.info("mosdk: gameControlListener == null")
            } else {
                // Way 0 marks the control flow; startNormalGame passes 1.
                gameControlListener.enterServerWithUserInfor(aUser, 0)
                gameEntered = true
            }
        }
        // Sent on both branches, even when the listener was missing.
        syteVo.sendCustomEventStatistics("small games")

        // The game was not entered: fall back to the plain login success callback.
        if (!gameEntered) {
            notifyLoginListener(aUser)
            SdkPreferences.saveOfficialServerRecord(aActivity.applicationContext, 0)
        }
    }

    // Routes the direct-enter flow (not under game control).
    private fun startNormalGame(aActivity: Activity, aUser: LTUser) {
        // Always 0 here, and underControl is cleared, which ends any earlier controlled state.
        SdkPreferences.saveOfficialServerRecord(aActivity.applicationContext, 0)
        underControl = false
        val gameControlListener = SyteVo.getInstance().mGameControlListener
        if (gameControlListener == null) {
            KHLog.info("mosdk: gameControlListener == null")
        } else {
            gameControlListener.enterServerWithUserInfor(aUser, 1)
            gameEntered = true
        }
        if (!gameEntered) {
            notifyLoginListener(aUser)
        }
    }

    /**
     * Logs instead of calling back when SyteVo has no login listener.
     */
    private fun notifyLoginListener(aUser: LTUser) {
        val loginCallback = SyteVo.getInstance().loginListener
        if (loginCallback == null) {
            KHLog.info("Morlia.loginSuccess: invalid login listener")
        } else {
            loginCallback.loginSuccess(aUser)
        }
    }
}
