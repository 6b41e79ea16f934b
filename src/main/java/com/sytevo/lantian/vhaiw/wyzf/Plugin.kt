/*
 * Runs a web and external-package payment flow inside the SDK, driven by events, slot messages and
 * pay-style callbacks. When the "event.platform.wyzf.start" event names a product that has an
 * entry in the discount list received earlier, accept stores the order context in fields and opens
 * DLSelectStyleActivity. The chosen style then does one of three things: it re-triggers a purchase
 * event, opens a web pay page in a browser or in WebViewActivity, or, for style B, hands off to
 * another package's PaymentActivity. That external path creates an order on a background thread
 * and posts the result to a registered slot. It then starts the payment activity for a result,
 * sends the returned receipt to the server on another thread, and reports success or failure
 * through the trade listener. The later steps read the fields set by accept, so they expect it to
 * have run first with a discount match.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.BKProduct
import com.sytevo.lantian.vhaiw.DiscountProductInfo
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.PayRequest
import com.sytevo.lantian.vhaiw.PaymentService
import com.sytevo.lantian.vhaiw.QZTradeDelegate
import com.sytevo.lantian.vhaiw.SlotListener
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError

import java.util.Arrays
import java.util.Vector

import org.json.JSONException
import org.json.JSONObject

/**
 * One instance serves as event filter, slot handler, package-change callback and pay-style
 * listener. pluginInit registers it with SyteVo and pluginDestory removes those registrations.
 */
class Plugin : LMPlugin, YQConstants, ParamFilter, PaymentService, SlotListener,
    PluginInstallListener.PackageChangeCallback,
    SelectPayStyleListener {
    /**
     * The order-context fields from here through locale are written only in accept, and are read
     * later by the pay-style handlers and the order requests. Until accept runs they stay null.
     */
    private var gameServer: String? = null
    private var gameRole: String? = null
    private var extra1: String? = null
    private var extra2: String? = null
    private var product: BKProduct? = null
    private var productNumber:String? = null
    private var activity: Activity? = null
    /**
     * Set from the discount-info success event. findDiscount searches it, so without that event no
     * start event opens the selection screen.
     */
    private var discountInfors: Array<DiscountProductInfo>? = null
    private var appId: String? = null
    private var locale: String? = null

    /**
     * Package of the external payment app, read from config in onPayStyleB. It is used for the
     * PaymentActivity class name and in the complete-order request.
     */
    private var pluginPackageName: String? = null
    /**
     * Non-null only while a package add/remove receiver is registered on activity. It is cleared
     * after unregistering so the receiver is not unregistered twice.
     */
    private var installListener: PluginInstallListener? = null

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.wyzf.Plugin"
    }

    override fun pluginName(): String {
        return "Web Pay"
    }

    override fun pluginVersion(): String? {
        return null
    }

    override fun pluginInVersion(): String? {
        return null
    }

    /**
     * Registers for events and for both order slots. The slot ids must match those posted by
     * runCreateOrderThread and completeOrder, or slotHandled never receives their results.
     */
    override fun pluginInit(aContext: Context?): Boolean {
        SyteVo.getInstance().apply {
            addListener(this@Plugin)
            slotRegister("slot_id_create_order_for_extral_plugin", this@Plugin)
            slotRegister("slot_id_complete_order_for_extral_plugin", this@Plugin)
        }
        KHLog.info("mosdk: wyzf inited")
        return true
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    /**
     * Undoes pluginInit's registrations. The receiver is unregistered from the stored activity, so
     * activity must still be set whenever installListener is.
     */
    override fun pluginDestory() {
        SyteVo.getInstance().apply {
            removeListener(this@Plugin)
            slotUnregister("slot_id_complete_order_for_extral_plugin")
            slotUnregister("slot_id_create_order_for_extral_plugin")
        }
        if (null != installListener) {
            activity!!.unregisterReceiver(installListener)
            installListener = null
        }
    }

    override fun pluginOnDestroy(aContext: Context?) {}

    /**
     * Forwards every result to handleActivityResult, which returns false on every path, so this
     * plugin never reports a result as consumed.
     */
    override fun pluginActivityResult(
        aActivity: Activity?,
        aRequestCode: Int,
        aResultCode: Int,
        aData: Intent?
    ): Boolean {
        return handleActivityResult(aActivity, aRequestCode, aResultCode, aData)
    }

    /**
     * Handles two event names and returns false for a null event, an empty name or any other name.
     * For the start event it returns true whether or not a discount was found.
     */
    override fun accept(event: ParamBundle?): Boolean {
        if (event == null || event.name.isNullOrEmpty()) {
            return false
        }

        var ret = false
        when (event.name) {
            "event.platform.get.discountinfor.success" -> {
                // Keeps the latest discount list and replaces any earlier one.
                val infor = event.getArg("arg.discount.infor") as Array<DiscountProductInfo>
                if (null != infor) {
                    discountInfors = infor
                } else {
                    KHLog.error("mDiscountInfors == null")
                }
            }
            "event.platform.wyzf.start" -> {
                // The config values and event args are read first. The args are cast to non-null
                // types, so each must be present with the expected type.
                val hw = SyteVo.getInstance()!!
                val appId = hw.getValue("mosdk_morlia_app_id")
                val language = hw.getValue("mosdk_locale")
                val gameServer= event.getArg("arg.server") as String
                val gameRole= event.getArg("arg.role") as String
                val product= event.getArg("arg.product") as BKProduct
                val productNumber= event.getArg("arg.product.number") as String
                val extra1= event.getArg("arg.extra.1") as String
                val extra2= event.getArg("arg.extra.2") as String
                val title = hw.getValue("mosdk_gppackage_thirdpay_form_title")
                val activity = event.getArg("arg.activity") as Activity
                val productKey = product.identifier
                val discountInfor = findDiscount(productKey)
                // Without a discount entry no screen opens and the fields keep their previous
                // values, but the event is still reported as handled.
                if (null == discountInfor) {
                    KHLog.info("getDiscountInfor == null")
                    ret = true
                } else {
                    val intent = Intent(activity.applicationContext, DLSelectStyleActivity::class.java)
                    intent.putExtra("title",title)
                    intent.putExtra("productID",productKey)
                    intent.putExtra("origin",discountInfor.originPrice)
                    intent.putExtra("discount",discountInfor.discountPrice)
                    activity.startActivity(intent)
                    ret = true
                    // The fields are stored only after the selection screen starts, so the later
                    // style callbacks see this event's context.
                    this.appId = appId
                    this.activity = activity
                    this.gameServer = gameServer
                    this.gameRole = gameRole
                    this.productNumber = productNumber
                    this.product = product
                    this.extra1 = extra1
                    this.extra2 = extra2
                    this.locale = language
                }
            }
        }

        return ret
    }

    /**
     * Linear search for the first entry whose inforId equals productId. It returns null when the
     * list is null, empty or has no match. Example: ids [a, b] with productId b returns the second
     * entry.
     */
    private fun findDiscount(productId: String?): DiscountProductInfo? {
        var ret: DiscountProductInfo? = null
        if (discountInfors != null && discountInfors!!.isNotEmpty()) {
            for (curInfor in discountInfors!!) {
                if (productId == curInfor.inforId) {
                    ret = curInfor
                    break
                }
            }
        }
        return ret
    }

    // 38484 is the request code the extra payment plugin's PaymentActivity answers with
    fun handleActivityResult(context: Context?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes are ignored. The matching code is the one startGooglePayActivity
        // passes both as the request code and in its extras.
        if (requestCode == 38484) {
            if (null == data) {
                return false
            }
            val extras = data.extras
            KHLog.info("mosdk:extral plugin billingActivityResult")
            // All four strings must be present. If any is missing, the result is dropped and
            // nothing is sent or reported.
            if (null != extras) {
                val DeveloperPayload = extras.getString("DeveloperPayload")
                val gp_order = extras.getString("gp_order")
                val gp_json = extras.getString("gp_json")
                val gp_sign = extras.getString("gp_sign")
                KHLog.info("DeveloperPayload = $DeveloperPayload")
                KHLog.info("DeveloperPayload = $gp_json")
                KHLog.info("gp_order = $gp_order")
                KHLog.info("gp_sign = $gp_sign")
                if (null == DeveloperPayload) {
                    return false
                }
                if (null == gp_order) {
                    return false
                }
                if (null == gp_json) {
                    return false
                }
                if (null == gp_sign) {
                    return false
                }
                // DeveloperPayload travels as arg.order. completeOrderRequest skips arg.channel
                // and arg.order in its loop and appends the three gp* keys as extra form fields.
                val aRes: MutableMap<String, Any> = HashMap()
                aRes["arg.channel"] = "gpextra"
                aRes["arg.order"] = DeveloperPayload
                aRes["gpOrder"] = gp_order
                aRes["gpJson"] = gp_json
                aRes["gpSign"] = gp_sign
                completeOrder(aRes)
            }
        }
        return false
    }

    /**
     * Null entries are dropped first, and a null array returns without calling the listener. Each
     * product's type must be "mol". The first other type stops the scan and reports error 300100;
     * otherwise success is reported with the filtered array.
     */
    override fun queryProducts(activity: Activity?, products: Array<BKProduct?>?) {
        val products = products?.filterNotNull()?.toTypedArray() ?: return
        KHLog.info("wyzf.getProductsFromStore: " + Arrays.toString(products))
        val hw = SyteVo.getInstance()
        val delegate = hw.tradeListener
        if (null == delegate) {
            KHLog.error("wyzf.getProductsFromStore: invalid trade listener")
            return
        }
        // mProducts holds only the products accepted by this call. On failure it keeps the ones
        // that came before the rejected product.
        mProducts.clear()
        var error: ZRError? = null
        for (p in products) {
            val pt = p.type
            when (pt) {
                "mol" -> mProducts.addElement(p)
                else -> {
                    KHLog.error("wyzf.getProductsFromStore: invalid product type $pt")
                    error = ZRError(300100, "Invalid proudct type")
                    break
                }
            }
        }
        if (null != error) {
            delegate.requestProductsFailure(error)
        } else {
            delegate.requestProductsSuccess(products)
        }
    }

    private val mProducts: Vector<BKProduct> = Vector()
    override fun pay(actor: Activity?, payRequest: PayRequest?) {
    }

    override fun getName(): String? {
        return "mol"
    }

    /**
     * Re-sends the stored context as a purchase event through SyteVo. No URL or order is built
     * here.
     */
    override fun onPayStyleN() {
        KHLog.info("select_n()")
        val hw = SyteVo.getInstance()
        val e = ParamBundle(hw, "event.platform.purcharse")
        e.putArg("arg.activity", activity)
        e.putArg("arg.product", product)
        e.putArg("arg.server", gameServer)
        e.putArg("arg.role", gameRole)
        e.putArg("arg.extra.1", extra1)
        e.putArg("arg.extra.2", extra2)

        hw.trigger(e)
    }

    /**
     * This and the other lettered styles except N and B pass their letter to openPayPage, which
     * decides the channel name that is sent.
     */
    override fun onPayStyleH() {
        KHLog.info("select_h()")

        openPayPage("h");
    }

    override fun onPayStyleM() {
        KHLog.info("select_m()")

        openPayPage("m");
    }

    override fun onPayStyleJ() {
        KHLog.info("select_j()")

        openPayPage("j");
    }

    override fun onPayStyleL() {
        KHLog.info("select_l()")

        openPayPage("l");
    }

    override fun onPayStyleD() {
        KHLog.info("select_d()")
        openPayPage("d");
    }

    override fun onPayStyleC() {
        KHLog.info("select_c()")
        openPayPage("c");
    }

    override fun onPayStyleE() {
        KHLog.info("select_e()")
        openPayPage("e");
    }

    /**
     * An unknown style only logs and opens nothing.
     */
    override fun onPayStyleDefault() {
        KHLog.info("select_unkown()")
    }

    override fun onPayStyleF() {
        KHLog.info("select_f()")
        openPayPage("f");
    }

    override fun onPayStyleG() {
        KHLog.info("select_g()")
        openPayPage("g");
    }
    /**
     * Empty. Results go to SyteVo's tradeListener, which is read at each use.
     */
    override fun setTradeDelegate(delegate: QZTradeDelegate?) {

    }

    // Maps a selected pay style to its web channel, opened in Chrome when listed as a jump option
    private fun openPayPage(channelName: String){

        // Example: "h" and "m" both open channel "stripeweb", "j" and "l" open "ck", and c through
        // g keep their own letter. Whether the style letter is in the jump options decides between
        // the browser and the in-app page.
        when(channelName){
            "c", "d", "e", "f", "g"->{
                val startLocalGoogleWebPay = isJumpOption(channelName)
                if(startLocalGoogleWebPay) {
                    openChromeWebPay(channelName)
                }else {
                    openInAppWebPage(channelName)
                }
            }
            "h", "m"->{
                val startLocalGoogleWebPay = isJumpOption(channelName)
                if(startLocalGoogleWebPay) {
                    openChromeWebPay("stripeweb")
                }else {
                    openInAppWebPage("stripeweb")
                }
            }

            "j", "l"->{
                val startLocalGoogleWebPay = isJumpOption(channelName)
                if(startLocalGoogleWebPay) {
                    openChromeWebPay("ck")
                }else {
                    openInAppWebPage("ck")
                }
            }

            else->{
                // Any other letter only builds and prints a string; no page opens.
                val bucket = "startLoadContent"+channelName
                print(bucket)
            }
        }
    }

    /**
     * Builds the pay URL from the stored fields and opens it with ACTION_VIEW. Role, server and
     * extras are URL-encoded, while appId, locale, channel and product id are appended as they
     * are. product must be set or the !! throws.
     */
    private fun openChromeWebPay(channelName: String?) {
        KHLog.info("mo appid = " + appId)
        KHLog.info("language = $locale")
        KHLog.info("gameRole = $gameRole")
        KHLog.info("gameServer = $gameServer")
        KHLog.info("channel = $channelName")
        val h = SyteVo.getInstance()!!
        var aid = appId
        val lo = locale
        val gr = gameRole
        val gs = gameServer
        var cn = channelName
        val product = product!!
        val pi = product.identifier
        val pn = productNumber
        val e1 = extra1
        val e2 = extra2
        val host = h.getValue("mosdk_activity_call_back_host")
        // Uses the configured callback host when it is non-empty, otherwise a fixed default host.
        val sb = StringBuffer("https://")
            .append(if (host.isNullOrEmpty()) "pay.webhost.example" else host)
            .append("/platform/pay/toInSdkWebPay")
            .append("?appId=")
            .append(aid)
            .append("&locale=")
            .append(lo)
            .append("&roleName=")
            .append(AppUtil.urlEncode(gr))
            .append("&serverId=")
            .append(AppUtil.urlEncode(gs))
            .append("&channel=")
            .append(cn)
            .append("&productId=")
            .append(pi)
            .append("&productnumber=")
            .append(if (pn.isNullOrEmpty()) "" else pn)
            .append("&platform=android")
            .append("&extra1=")
            .append(AppUtil.urlEncode(if (e1.isNullOrEmpty()) "" else e1))
            .append("&extra2=")
            .append(AppUtil.urlEncode(if (e2.isNullOrEmpty()) "" else e2))
        // A missing suffix becomes an empty value, so the gameSuffix parameter is always present.
        var gameSuffix = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix")
        if (gameSuffix == null) {
            gameSuffix = ""
        }
        sb.append("&gameSuffix=")
            .append(gameSuffix)
        val b = sb.toString()
        val uri = Uri.parse(b)
        // Nothing opens when activity is null.
        if (null != uri && null != activity) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The com.android.chrome package is tried first. If no activity matches, the package
            // is cleared and any app that handles the URL is used; a second
            // ActivityNotFoundException is not caught.
            intent.setPackage("com.android.chrome");
            try{
                activity!!.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                intent.setPackage(null)
                activity!!.startActivity(intent)
            }
        }
    }

    /**
     * Passes the same values as openChromeWebPay to WebViewActivity as bundle strings, none of
     * them URL-encoded here. The key names differ from the URL parameters, for example moappid,
     * productid and number.
     */
    private fun openInAppWebPage(channelName: String?) {
        KHLog.info("mo appid = " + appId)
        KHLog.info("language = $locale")
        KHLog.info("gameRole = $gameRole")
        KHLog.info("gameServer = $gameServer")
        KHLog.info("channel = $channelName")
        val aid = appId
        val lo = locale
        val gr = gameRole
        val gs = gameServer
        val cn = channelName
        val product = product!!
        val pi = product.identifier
        val pn = productNumber
        val e1 = extra1
        val e2 = extra2
        val  intent:Intent = Intent(activity,WebViewActivity::class.java)
        val bundle:Bundle = Bundle()
        bundle.putString("moappid",aid);
        bundle.putString("language",lo);
        bundle.putString("gameRole",gr);
        bundle.putString("gameServer",gs);
        bundle.putString("channel",cn);
        bundle.putString("productid",pi);
        bundle.putString("number",pn);
        bundle.putString("arg.extra.1", e1);
        bundle.putString("arg.extra.2", e2);

        intent.putExtras(bundle)
        activity!!.startActivity(intent)
    }

    /**
     * If the external payment package is installed, order creation starts at once. Otherwise a
     * package add/remove receiver is registered once, a tip toast is shown and the package's store
     * page opens, and onPackageAdded continues the flow later.
     */
    override fun onPayStyleB() {
        KHLog.info("select_b()")
        val hw = SyteVo.getInstance()
        val packageName = hw.getValue("mosdk_gp_extral_pay_plugin_package_name")
        pluginPackageName = packageName
        val context: Context = activity!!.applicationContext
        if (isPackageInstalled(context, packageName)) {
            requestCreateOrder()
        } else {
            if (null == installListener) {
                var callback: PluginInstallListener? = null
                if (null != packageName) {
                    callback = PluginInstallListener(this, packageName)
                }
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_PACKAGE_ADDED)
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
                // The package data scheme is needed because package add and remove broadcasts
                // carry a package: URI, and without it the filter would not match them.
                filter.addDataScheme("package")
                installListener = callback
                activity!!.registerReceiver(callback, filter)
            }
            val tip = hw.getValue("mosdk_gp_extral_install_plugin_tip")
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show()
            openGooglePlay(packageName)
        }
    }

    private fun requestCreateOrder() {
        runCreateOrderThread()
    }

    /**
     * Launches <pluginPackageName>.PaymentActivity for a result, with the public key, order id,
     * SKU suffix and the 38484 code in the extras. Its answer comes back through
     * pluginActivityResult to handleActivityResult.
     */
    private fun startGooglePayActivity(orderId: String?) {
        val hw = SyteVo.getInstance()
        val customSkuSuffix = skuSuffix
        hw.getValue("mosdk_gp_extral_pay_scheme")
        val pluginBase64EncodedPublicKey = hw.getValue("mosdk_gp_extral_pay_base64EncodedPublicKey")
        val intent = Intent()
        val extras = Bundle()
        extras.putString("mosdk_gp_extral_pay_base64EncodedPublicKey", pluginBase64EncodedPublicKey)
        extras.putString("mosdk_gp_extral_pay_customOrderId", orderId)
        extras.putBoolean("mosdk_gp_extral_pay_enableDebugLogging", true)
        extras.putString("mosdk_gp_extral_pay_SkuSuffix", customSkuSuffix)
        extras.putInt("mosdk_gp_extral_pay_paymentAvtivityReturnCode", 38484)
        intent.putExtras(extras)
        // Example: package p.q gives the class name p.q.PaymentActivity.
        val t = pluginPackageName + ".PaymentActivity"
        intent.setClassName(pluginPackageName!!, t)
        activity!!.startActivityForResult(intent, 38484)
    }

    private fun openGooglePlay(pluginPK: String?) {
        if (pluginPK.isNullOrEmpty()) {
            KHLog.info("mosdk: openGooglePlay pluginPK == null")
            return
        }
        val strUrl = "market://details?id=$pluginPK"
        val intent = Intent()
        intent.data = Uri.parse(strUrl)
        activity!!.startActivity(intent)
    }

    /**
     * Scans the installed packages and compares names ignoring case. A null name never matches, so
     * it returns false.
     */
    private fun isPackageInstalled(context: Context, pkgName: String?): Boolean {
        val infoList = context.packageManager.getInstalledPackages(0)
        var i = 0
        val count = infoList.size
        while (i < count) {
            val info = infoList[i]
            if (info.packageName.equals(pkgName, ignoreCase = true)) {
                return true
            }
            i++
        }
        return false
    }

    /**
     * The receiver is removed before the order is created, so a later broadcast cannot start a
     * second order through this path.
     */
    override fun onPackageAdded(packageName: String?) {
        if (null != installListener) {
            activity!!.unregisterReceiver(installListener)
            installListener = null
        }
        requestCreateOrder()
    }

    override fun onPackageRemoved(packageName: String?) {}

    /**
     * Runs createExtralPluginOrder on a new thread and posts its code plus the filled map to the
     * create-order slot, which slotHandled reads.
     */
    private fun runCreateOrderThread() {
        Thread {
            val aRes: MutableMap<String, Any> = HashMap()
            aRes["arg.return"] = createExtralPluginOrder(aRes)
            SyteVo.getInstance().slotMessage("slot_id_create_order_for_extral_plugin", aRes)
        }.start()
    }

    /**
     * Returns 0 on success, with orderid (and isSandbox when it is 1) put into aRes. A server
     * error gives 500200 with code and message, an unparseable reply gives 100101, and a null map
     * or missing device id gives 100103.
     */
    private fun createExtralPluginOrder(aRes: MutableMap<String, Any>?): Int {
        if (null == aRes) {
            return 100103
        }
        val dev = AppUtil.resolveDeviceId(activity!!)
        if (null == dev) {
            KHLog.info("mosdk: createExtralPluginOrder() mDevice === nul")
            return 100103
        }
        val h = SyteVo.getInstance()!!
        val u = h.user!!
        val u_id = u.id

        val product = product!!
        val pi = product.identifier
        val app_id = appId
        val locale = locale
        var gs: String?
        var gr: String?
        var e1: String?
        var e2: String?
        gs = gameServer
        gr = gameRole
        e1 = extra1
        e2 = extra2

        // Only server, role and extras are encoded. Device, appId, user id, product and locale go
        // in raw.
        gs = AppUtil.urlEncode(gs)
        gr = AppUtil.urlEncode(gr)
        e1 = AppUtil.urlEncode(e1)
        e2 = AppUtil.urlEncode(e2)
        val arg = "device=" +
            dev +
            "&appId=" +
            app_id +
            "&userId=" +
            u_id +
            "&channel=" +
            "gpextra" +
            "&productName=" +
            pi +
            "&locale=" +
            locale +
            "&serverId=" +
            gs +
            "&roleName=" +
            gr +
            "&extra1=" +
            e1 +
            "&extra2=" +
            e2 +
            "&cburl=" +
            "" + "&gameSuffix=" + (h.getValue("mosdk_morlia_app_suffix") ?: "")
        val res = AppUtil.requestUrl(
            "POST",
            true,
            h.mRequestHost, h.mRequestPort,
            "/platform/pay/googlePlayCreateOrder",
            "", arg
        )

        var ret: Int
        try {
            val joRes = JSONObject(res)
            KHLog.error("JSONObject = $joRes")
            // All four keys are read before ret is checked, so a failure reply that lacks orderId
            // or isTest ends as parse error 100101 instead of 500200.
            ret = joRes.getInt("ret")
            val oi: String
            val msg = joRes.getString("error")
            oi = joRes.getString("orderId")
            val isTest: Int = joRes.getInt("isTest")
            if (0 == ret) {
                aRes["orderid"] = oi
                if (1 == isTest) {
                    aRes["isSandbox"] = isTest
                }
                KHLog.info("CO success - %d|%s|%s", ret, msg, oi)
                ret = 0
            } else {
                aRes["code"] = ret
                aRes["message"] = msg
                KHLog.info("CO failed - %d|%s|%s", ret, msg, oi)
                ret = 500200
            }
        } catch (e: JSONException) {
            ret = 100101
        }
        return ret
    }

    /**
     * Uses the same thread-then-slot pattern as order creation. The result code is written into
     * aRes as arg.return and the map is posted to the complete-order slot.
     */
    fun completeOrder(aRes: MutableMap<String, Any>) {
        Thread {
            val ret = completeOrderRequest(aRes)
            aRes.put("arg.return", ret)
            SyteVo.getInstance().slotMessage("slot_id_complete_order_for_extral_plugin", aRes)
        }.start()
    }

    /**
     * Requires arg.channel and arg.order to be strings, otherwise it returns 100103. An empty
     * reply gives 100100. Success gives 0 with order set, a server error gives 500200 with code,
     * message and order, and an unparseable reply gives 100101.
     */
    fun completeOrderRequest(aRes: MutableMap<String, Any>?): Int {
        if (null == aRes) {
            return 100103
        }
        // The channel value is only checked for its type; the request always sends gpextra.
        var cc = aRes.get("arg.channel")
        if (null == cc || cc !is String) {
            return 100103
        }
        cc = aRes.get("arg.order")
        if (null == cc || cc !is String) {
            return 100103
        }
        val cm = cc
        val h: SyteVo = SyteVo.getInstance()
        val app_id = appId
        val v = ""
        val params = StringBuilder()
        params.append("appId=")
        params.append(app_id)
        params.append("&channel=")
        params.append("gpextra")
        params.append("&orderId=")
        params.append(cm)
        params.append("&pluginpackagename=")
        params.append(pluginPackageName)
        params.append("&gpExtra=")
        params.append("gpextra")
        // Appends every other string entry URL-encoded and skips non-string values. With the map
        // from handleActivityResult this adds gpOrder, gpJson and gpSign.
        for ((key, value) in aRes) {
            if ("arg.channel" == key || "arg.order" == key) {
                continue
            }
            if (value !is String) {
                continue
            }
            params.append('&')
            params.append(key)
            params.append('=')
            params.append(AppUtil.urlEncode(value))
        }
        var s = h.getValue("mosdk_morlia_app_suffix")
        if (s == null) {
            s = ""
        }
        params.append("&gameSuffix=")
            .append(s)
        val res = AppUtil.requestUrl(
            "POST",
            true,
            h.mRequestHost,
            h.mRequestPort,
            "/platform/pay/googlePlayCallback",
            v,
            params.toString()
        )
        if (res.isNullOrEmpty()) {
            return 100100
        }
        val ret: Int
        return try {
            val joRes = JSONObject(res)
            ret = joRes.getInt("ret")
            val msg = joRes.getString("error")
            val oi = joRes.getString("orderId")
            if (0 == ret) {
                aRes.put("order", oi)
                KHLog.info("CHO success - %d|%s|%s", ret, msg, oi)
                0
            } else {
                aRes.put("code", ret)
                aRes.put("message", msg)
                aRes.put("order", oi)
                KHLog.info("CHO failed - %d|%s", ret, msg)
                500200
            }
        } catch (e: JSONException) {
            100101
        }
    }

    // Last dot-separated part of the product identifier
    private val skuSuffix: String?
        private get() {
            // Example: "a.b.c" gives "c", and an id with no dot gives the whole id. It throws if
            // product is null.
            val product = product!!
            var suffix: String? = null
            val pi = product.identifier
            val id = pi.split(".")
            try {
                suffix = id[id.size - 1]
            } catch (e: Exception) {
            }
            return suffix
        }

    /**
     * Receives the results posted from the worker threads. The create-order map must hold
     * arg.return as an Int.
     */
    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        if (aId == null || aArgs == null) {
            return
        }
        when (aId) {
            "slot_id_create_order_for_extral_plugin" -> {
                val ret = aArgs["arg.return"] as Int
                if (0 != ret) {
                    // Shows the server's code when present, otherwise the local return code.
                    // Example: server ret 7 shows 7, while a parse failure has no code and shows
                    // 100101.
                    val code = aArgs["code"] as Int? ?: ret
                    AppUtil.showErrorCode(activity, code)
                    KHLog.info("mosdk:mosdk:create order failed. code = %s", code.toString())
                } else {
                    val orderId = aArgs["orderid"] as String?
                    KHLog.info("mosdk:create order orderId $orderId")
                    try {
                        // isSandbox is present only when the server sent isTest 1. When it is
                        // absent, the cast fails and is caught, and the payment activity still
                        // starts.
                        val isSandbox = aArgs["isSandbox"] as Int
                        if (1 == isSandbox) {
                            KHLog.info("mosdk: isSandbox test")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    startGooglePayActivity(orderId)
                }
            }
            "slot_id_complete_order_for_extral_plugin" -> onCompleteOrder(aArgs)
        }
    }

    /**
     * Maps the complete-order code to an on-screen message and a listener call. 0 succeeds;
     * 100100, 100101 and 100103 each show their own error resource; 500200 shows the server code;
     * any other code shows a generic error. A missing activity only skips the on-screen message.
     */
    private fun onCompleteOrder(aRes: Map<String, Any>) {
        var ret: Int
        val rc = aRes["arg.return"]
        if (rc is Int) {
            ret = rc
        } else {
            KHLog.info("MOActivity.onCompleteOrder: invalid return")
            onChoFailure("CHO: failed - return")
            return
        }
        val act = activity
        if (null == act) {
            KHLog.info("MOActivity.onCompleteOrder: invalid activity")
        }
        when (ret) {
            0 -> {
                val order = aRes["order"] as String?
                onChoSuccess(order)
            }
            100100 -> {
                if (null != act) {
                    AppUtil.showErrorRes(act, "mosdk_str_i_network_error")
                }
                onChoFailure("CHO: failed - network.")
            }
            100101 -> {
                if (null != act) {
                    AppUtil.showErrorRes(act, "mosdk_str_i_data_error")
                }
                onChoFailure("CHO: failed - data")
            }
            500200 -> {
                // code and message are set only by the 500200 branch of completeOrderRequest.
                val code = aRes["code"] as Int
                val message = aRes["message"] as String?
                val msg = "$code|$message"
                if (null != act) {
                    AppUtil.showErrorCode(act, code)
                }
                onChoFailure("CHO: failed - $msg")
            }
            100103 -> {
                if (null != act) {
                    AppUtil.showErrorRes(act, "mosdk_str_i_args_error")
                }
                onChoFailure("CHO: failed - args.")
            }
            else -> {
                if (null != act) {
                    AppUtil.showErrorRes(act, "mosdk_str_i_unknown_error")
                }
                onChoFailure("CHO: failed - unknown.")
            }
        }
    }

    /**
     * Notifies the trade listener with the stored product, then triggers the billing-end event
     * with the order and context. With no listener it returns before triggering the event.
     */
    private fun onChoSuccess(order: String?) {
        KHLog.info("Morlia.choSuccess")
        val hw = SyteVo.getInstance()
        val delegate = hw.tradeListener
        if (null == delegate) {
            KHLog.error("Morlia.choSuccess: invalid trade listener")
            return
        } else {
            val para: MutableMap<String, Any> = HashMap()
            para["arg.product"] = product!!
            delegate.buyProductSuccess(para)
        }
        val e = ParamBundle(this, "event.platform.billing.end")
        e.putArg("arg.channel", "gpextra")
        e.putArg("arg.order", order)
        e.putArg("arg.product", product)
        e.putArg("arg.context", activity)
        hw.trigger(e)
    }

    /**
     * Reports every failure as ZRError 300105 with the given text, so the specific code appears
     * only inside the message.
     */
    private fun onChoFailure(message: String) {
        KHLog.info("Morlia.choFailure: $message")
        val hw = SyteVo.getInstance()
        val delegate = hw.tradeListener
        if (null == delegate) {
            KHLog.error("Morlia.choFailure: invalid trade listener")
        } else {
            delegate.buyProductFailure(ZRError(300105, message))
        }
    }

    override fun setListener2(listener: PaymentService.PaymentListener?) {

    }


    /**
     * Checks the comma-separated config list for an exact match, and spaces are not trimmed.
     * Example: "c,h" makes both c and h open in the browser, while "c, h" matches only c.
     */
    private fun isJumpOption(curOp: String): Boolean {
        val hw = SyteVo.getInstance()
        val jOps = hw.getValue("mosdk_gppackage_jump_options")
        if (jOps != null) {
            val ops = jOps.split(",")
            return ops.toSet().contains(curOp)
        }
        return false
    }

    override fun release() {

    }
}
