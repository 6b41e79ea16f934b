/*
 * Forwards the host SDK's events to AppsFlyerLib. pluginInit reads the app id and key from SyteVo,
 * starts the AppsFlyer tracker on the application context and registers the plugin as a SyteVo
 * listener. After that, accept turns custom statistics events and completed purchases into
 * AppsFlyer events. The initialized flag gates accept, so events delivered before a successful
 * init are ignored. pluginDestory removes the listener again, and the conversion callbacks only
 * log what AppsFlyer reports.
 */
package com.sytevo.lantian.vhaiw.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.sytevo.lantian.vhaiw.BKProduct
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.YQConstants

import java.util.HashMap

class Plugin : AppsFlyerConversionListener, LMPlugin, YQConstants, ParamFilter {

    /**
     * Set only after AppsFlyerLib has been initialized and started. While it is false, accept
     * returns false for every event. Once it is true, a second pluginInit returns true early
     * without reading the configuration again.
     */
    private var initialized: Boolean = false
    private lateinit var appId: String
    private lateinit var appKey: String

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.appsflyer.Plugin"
    }

    override fun pluginName(): String {
        return "AppsFlyer SDK"
    }

    override fun pluginVersion(): String {
        return "1.13.0"
    }

    override fun pluginInVersion(): String {
        return "1.0.10003"
    }

    /**
     * Results in order: a repeat call returns true and a null context returns false. A missing or
     * empty app id returns true without starting anything, so the plugin stays uninitialized and
     * no listener is added. A missing or empty app key returns false.
     */
    override fun pluginInit(aContext: Context?): Boolean {
        if (initialized) {
            KHLog.info("AppsFlyer: re-inited")
            return true
        }
        if (null == aContext) {
            KHLog.info("AppsFlyer: invalid context")
            return false
        }
        val mosdk = SyteVo.getInstance()
        val appId = mosdk.getValue("mosdk_appsflyer_app_id")
        if (null == appId || appId.isEmpty()) {
            KHLog.info("AppsFlyer: app id is not setup")
            return true
        }
        val appKey = mosdk.getValue("mosdk_appsflyer_app_key")
        if (null == appKey || appKey.isEmpty()) {
            KHLog.info("AppsFlyer: invalid app key")
            return false
        }

        // Both init and startTracking receive the application context, whatever kind of context
        // the caller passed.
        val applicationContext = aContext.applicationContext

        val instance = AppsFlyerLib.getInstance()
        instance.init(appKey, this, applicationContext)
        instance.startTracking(applicationContext)

        this.appId = appId
        this.appKey = appKey
        // The fields and the flag are set only after both AppsFlyer calls return, so an exception
        // from either leaves the plugin uninitialized and unregistered.
        initialized = true
        KHLog.info("AppsFlyer: inited")

        return registerListener()
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginOnDestroy(aContext: Context?) {

    }

    override fun pluginActivityResult(
        aActivity: Activity?,
        aRequestCode: Int,
        aResultCode: Int,
        aData: Intent?
    ): Boolean {
        return false
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun pluginDestory() {
        SyteVo.getInstance().removeListener(this)
    }

    private fun registerListener(): Boolean {
        SyteVo.getInstance().addListener(this)

        return true
    }

    /**
     * Every branch returns false, so this listener never reports an event as handled; it only
     * mirrors events to AppsFlyer. Events with a null or empty name are skipped.
     */
    override fun accept(event: ParamBundle?): Boolean {
        if (!initialized) {
            return false
        }
        if (null == event) {
            return false
        }
        if (null == event.name || event.name?.isEmpty()!!) {
            return false
        }
        when (event.name) {
            "event.platform.event.statistics" -> {
                val context = event.getArg("arg.context") as? Context ?: return false
                // Unlike the context, the name uses a hard cast, so the event must carry a String
                // under this key or the cast throws. The event is then tracked with a null value
                // map.
                val eventName = event.getArg("arg.event.statistics.name") as String
                KHLog.info("mosdk: af EVENT_PLATFORM_EVENT_STATISTICS eventName = $eventName")
                AppsFlyerLib.getInstance().trackEvent(context, eventName, null)
                KHLog.info("mosdk: EVENT_PLATFORM_EVENT_STATISTICS")
                return false
            }
            "event.platform.billing.start" -> {
                return false
            }
            "event.platform.billing.end" -> {
                // If the channel, product or context is missing or of the wrong type, the event
                // ends here and nothing is tracked.
                val channelName = event.getArg("arg.channel") as? String ?: return false
                val product = event.getArg("arg.product") as? BKProduct ?: return false
                val context = event.getArg("arg.context") as? Context ?: return false
                var currencyCode = product.currencyCode
                var value = product.floatPrice

                // MYCARD 支付，将价格换算成美元
                if("mycard" == product.type){
                    // Only a product whose type equals "mycard" exactly takes this branch. Its
                    // value becomes priceAmountMicros times 0.032, so 500 gives 16.0, and the
                    // currency is forced to "USD". Every other product keeps its own currencyCode
                    // and floatPrice.
                    value = product.priceAmountMicros * 0.032f
                    currencyCode = "USD"

                }
                KHLog.info("mosdk: appsflyer $currencyCode$value")
                val instance = AppsFlyerLib.getInstance()
                // The purchase is sent as af_purchase with the revenue, the channel as content
                // type, the product identifier as content id and the chosen currency.
                val eventValues: MutableMap<String, Any?> = HashMap()
                eventValues["af_revenue"] = value
                eventValues["af_content_type"] = channelName
                eventValues["af_content_id"] = product.getIdentifier()
                eventValues["af_currency"] = currencyCode
                instance.trackEvent(context, "af_purchase", eventValues)
                return false
            }
        }
        return false
    }

    /**
     * The four conversion callbacks only write to KHLog; no attribution data is stored or
     * forwarded.
     */
    override fun onConversionDataSuccess(map: Map<String, Any?>) {
        KHLog.info("mosdk: af onConversionDataSuccess map = $map")
    }

    override fun onConversionDataFail(s: String) {
        KHLog.info("mosdk: af onConversionDataFail = $s")
    }

    override fun onAppOpenAttribution(map: Map<String, String>) {
        KHLog.info("mosdk: af onAppOpenAttribution map = $map")
    }

    override fun onAttributionFailure(s: String) {
        KHLog.info("mosdk: af onAttributionFailure map = $s")
    }
}
