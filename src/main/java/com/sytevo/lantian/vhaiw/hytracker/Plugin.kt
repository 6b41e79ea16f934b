/*
 * Forwards statistics events to another plugin on a background thread and logs the outcome.
 * pluginInit registers this object as a listener and as the handler for the
 * "slot.hytracker.calback" slot, and pluginDestory removes both. When accept sees an
 * "event.platform.event.statistics" bundle that carries a Context, trackEvent starts a
 * TrackEventThread. That thread calls callApi on the plugin with id
 * "com.sytevo.lantian.vhaiw.ptkj.Plugin" and posts the return value back under the same slot id.
 * slotHandled and handleTrackResult then log success, failure or an invalid return.
 */
package com.sytevo.lantian.vhaiw.hytracker

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.SlotListener
import com.sytevo.lantian.vhaiw.YQConstants

class Plugin : LMPlugin, YQConstants, ParamFilter, SlotListener {

    override fun pluginInit(aContext: Context?): Boolean {
        val syteVo = SyteVo.getInstance()
        syteVo.addListener(this)
        syteVo.slotRegister("slot.hytracker.calback", this)
        return true
    }

    override fun pluginDestory() {
        val syteVo = SyteVo.getInstance()
        syteVo.removeListener(this)
        syteVo.slotUnregister("slot.hytracker.calback")
    }

    /**
     * Returns false for every bundle. Only the statistics event name has an effect, and only when
     * its "arg.context" argument is a Context.
     */
    override fun accept(param: ParamBundle?): Boolean {
        val name = param!!.name
        if (!name.isNullOrEmpty()) {
            when (name) {
                "event.platform.event.statistics" -> {
                    val context = param.getArg("arg.context")
                    if (context != null && context is Context) {
                        // The cast throws if the name argument is missing or is not a String.
                        val eventName = param.getArg("arg.event.statistics.name") as String
                        KHLog.info("hytracker eventName = $eventName")
                        trackEvent(eventName)
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null or empty name starts nothing. Every other call starts its own thread, so the calls
     * run with no ordering between them.
     */
    fun trackEvent(eventName: String?) {
        if (!(eventName.isNullOrEmpty())) {
            TrackEventThread(eventName).start()
        }
    }

    class TrackEventThread(private val dotName: String) : Thread() {
        override fun run() {
            val platformPlugin = SyteVo.getInstance().getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin") as com.sytevo.lantian.vhaiw.ptkj.Plugin?
            val map: MutableMap<String, Any> = HashMap()
            // The !! throws inside this thread if no plugin is registered under that id.
            val rv = platformPlugin!!.callApi(map, dotName)
            // handleTrackResult reads the callApi result from this key in the map that is sent on
            // the slot.
            map["arg.return"] = rv
            SyteVo.getInstance().slotMessage("slot.hytracker.calback", map)
        }
    }

    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        when (aId) {
            "slot.hytracker.calback" -> handleTrackResult(aArgs)
        }
    }

    private fun handleTrackResult(args: Map<String, Any>?) {
        val arg = args!!["arg.return"]
        // An Int result of 0 counts as success and any other Int as failure. A missing or non-Int
        // return is logged and reported as a "joinfail" custom statistics event instead.
        if (arg != null && arg is Int) {
            val result: Int = arg
            val dotName = args["dotName"] as String?
            if (result == 0) {
                KHLog.info("track event:%s success", dotName)
            } else {
                KHLog.error("track event:%s failled", dotName)
            }
        } else {
            KHLog.info("HYActivity.onJoin: invalid return")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
        }
    }

    companion object {
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        return false
    }

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.hytracker.Plugin"
    }

    override fun pluginInVersion(): String? {
        return null
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginName(): String {
        return "hytracker"
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun pluginOnDestroy(aContext: Context?) {
    }

    override fun pluginVersion(): String? {
        return null
    }
}
