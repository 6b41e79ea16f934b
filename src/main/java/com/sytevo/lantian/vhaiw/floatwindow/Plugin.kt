/*
 * Links the SDK event system to the floating window. After pluginInit registers this plugin with
 * the SDK, accept handles show and dismiss events. On API 23 and later, a show event may first
 * send the user to the overlay-permission screen, and pluginActivityResult then starts the window
 * if the user granted access. The activity and game user stored by accept are used later by the
 * result handler and by didSelectItem, which sends menu picks to SDK screens.
 */
package com.sytevo.lantian.vhaiw.floatwindow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.QDShareType
import com.sytevo.lantian.vhaiw.TQGameUser
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.platformapi.SdkPreferences

class Plugin : YQConstants, FloatMenuListener, ParamFilter, LMPlugin {
    /**
     * Set by each show or dismiss event; while it is null, the result handler and the
     * activity-based menu actions do nothing useful.
     */
    private var activity: Activity? = null
    private var gameUser: TQGameUser? = null

    /**
     * Registers with the SDK singleton; pluginDestory removes the registration, so accept receives
     * events only between these two calls.
     */
    override fun pluginInit(context: Context?): Boolean {
        SyteVo.getInstance().addListener(this)
        return true
    }

    override fun pluginVersion(): String? = null

    override fun pluginInVersion(): String? = null

    override fun pluginName(): String? = null

    override fun pluginId(): String = "com.sytevo.lantian.vhaiw.floatwindow.Plugin"

    override fun pluginActived(context: Context?): Boolean = false

    override fun pluginInactived(context: Context?): Boolean = false

    override fun pluginDestory() = SyteVo.getInstance().removeListener(this)

    override fun pluginOnDestroy(context: Context?) = Unit

    override fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean = false

    // 300 is the request code used when opening the overlay permission settings screen
    override fun pluginActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean =
            (300 == requestCode).apply {
        // The return value is only whether the code is 300 and is fixed before this block runs, so
        // it is true even when permission stays refused or the API is below M.
        if (this) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    val currentActivity = this@Plugin.activity
                    if (null != currentActivity) {
                        if (Settings.canDrawOverlays(currentActivity)) {
                            FloatWindowManager.getSharedInstance().start(currentActivity, this@Plugin)
                        } else {
                            Toast.makeText(currentActivity, "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (ex: Exception) {
                    // Any exception during the check or the start shows the same denial toast.
                    Toast.makeText(this@Plugin.activity, "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns true for the two handled event names; returns false for a null or empty name, for
     * any other name, and for a show whose overlay permission was already requested.
     */
    override fun accept(paramBundle: ParamBundle?): Boolean = paramBundle!!.name?.takeIf { it.isNotEmpty() }?.run {
        when (this) {
            "event.platform.floatwindow.showfloatwindow" -> {
                this@Plugin.activity = paramBundle.getArg("arg_floatwindow_activity") as Activity
                this@Plugin.gameUser = paramBundle.getArg("arg_floatwindow_gameuser") as TQGameUser
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this@Plugin.activity!!.applicationContext)) {
                        // The permission screen opens at most once per stored flag; after that,
                        // later show events without the permission return false without prompting.
                        if (SdkPreferences.isAlterPermissionTried(this@Plugin.activity!!)) {
                            KHLog.info("mosdk:HasTriedToGrantAlterPermissionStatus")
                            return false
                        }
                        val i = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        i.data = Uri.parse("package:" + this@Plugin.activity!!.packageName)
                        // Request code 300 must match the check in pluginActivityResult.
                        this@Plugin.activity!!.startActivityForResult(i, 300)
                        // The flag is saved as soon as the settings screen is launched, before any
                        // result comes back.
                        SdkPreferences.saveAlterPermissionTried(this@Plugin.activity!!, true)
                    } else {
                        FloatWindowManager.getSharedInstance().start(this@Plugin.activity!!, this@Plugin)
                    }
                } else {
                    // Below API 23 there is no runtime overlay check here, so the window starts
                    // directly.
                    FloatWindowManager.getSharedInstance().start(this@Plugin.activity!!, this@Plugin)
                }
                return@run true
            }
            "EVENT_floatwindow_dismissfloatwindow" -> {
                this@Plugin.activity = paramBundle.getArg("arg_floatwindow_activity") as Activity
                FloatWindowManager.getSharedInstance().stop(this@Plugin.activity!!)
                return@run true
            }
        }
        return@run false
    } ?: false

    /**
     * Maps short type codes to SDK screens; "f", "uc" and "ca" act only for a logged-in user, and
     * a null or unknown type skips straight to the final call.
     */
    override fun didSelectItem(index: Int, type: String?) {
        KHLog.info("didSelectItem index = $index type = $type")
        val mosdkService = SyteVo.getInstance()
        type?.let {
            when (it) {
                "f" -> {
                    if (mosdkService.userHasLogged())
                        with(SyteVo.getInstance()) {
                            val user = getUser()
                            getShare(QDShareType.Facebook)!!.showFB(this@Plugin.activity, user, this@Plugin.gameUser, null)
                        }
                }
                "sv" -> activity?.let { SupportDialog(it) }?.show()
                "cs" -> mosdkService.showGarriMexCenter(activity)
                "a" -> mosdkService.presentAnnouncement(activity)
                "uc" -> if (mosdkService.userHasLogged()) mosdkService.presentUserCenter(activity)
                "ca" -> if (mosdkService.userHasLogged()) with(SyteVo.getInstance()) {
                    val user = getUser()
                    getShare(QDShareType.Facebook)!!.showActivityMode1View(this@Plugin.activity, user, this@Plugin.gameUser, null)
                }
                else -> Unit
            }
        }
        // Runs after every selection, even a null type; the support dialog's close button calls
        // the matching enable method.
        mosdkService.disableFloatWondowToShow(activity)
    }

    /**
     * The menu lifecycle callbacks are intentionally empty.
     */
    override fun onShow() = Unit

    override fun onDismiss() = Unit

    override fun onReady() = Unit

    override fun onCancel() = Unit
}
