/*
 * Connects this app to Google Play Billing as the "gp" payment channel and reports every outcome
 * to a trade delegate and an optional payment listener. initialize builds the billing client and
 * starts an async connection whose setup callback sets the connected flag and scans owned
 * purchases. queryProducts asks the store for SKU details, handleSkuDetails caches them and
 * reports products, and pay launches a billing flow for a cached SKU. Purchase updates and
 * purchase scans both route paid items either to completeOrder, which stores pendingPurchase and
 * reports success, or to a pre-registration reward event. release then consumes pendingPurchase,
 * and the consume callback reports the result.
 */
package com.sytevo.lantian.vhaiw.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.sytevo.lantian.vhaiw.BKProduct
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.PayRequest
import com.sytevo.lantian.vhaiw.PaymentService
import com.sytevo.lantian.vhaiw.PaymentService.PaymentListener
import com.sytevo.lantian.vhaiw.QZTradeDelegate
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import java.util.Arrays

/**
 * Google支付
 */
class GoogleBilling(tradeListener: QZTradeDelegate?, processPayments: Boolean) : YQConstants, PaymentService {
    /**
     * Receives every product, purchase and consume result. Set through setTradeDelegate; when it
     * is still null, queryProducts and reportPurchaseSuccess look it up in the plugin registry and
     * keep what they find.
     */
    private var tradeDelegate: QZTradeDelegate? = null
    /**
     * Optional observer that is told about each stage through onInit, onPay, onLogin, onLogout,
     * onError and onExit.
     */
    private var listener: PaymentListener? = null
    private var publicKey: String? = null
    private var context: Context? = null
    private var billingClient: BillingClient? = null
    /**
     * Changed only through setConnected: true after a successful setup, false on disconnect.
     * queryProducts, pay, release and handleSkuDetails stop with an error while it is false.
     */
    private var connected: Boolean = false
    /**
     * True from the moment pay launches a flow until a purchase update, a completion or a failure
     * clears it. While it is true, pay rejects new requests.
     */
    private var purchasing: Boolean = false
    /**
     * The order given to pay. It is cleared when a purchase fails and when release starts a
     * consume.
     */
    private var currentOrder: PayRequest? = null
    /**
     * The last purchase passed to completeOrder. release consumes it, and the consume and
     * acknowledge handlers read its developerPayload. Nothing here clears it after a consume.
     */
    private var pendingPurchase: Purchase? = null
    private val processPayments: Boolean

    private var tradeListener: QZTradeDelegate? = tradeListener

    /**
     * 商品缓存
     */
    private val products = HashMap<String, BKProduct>()
    /**
     * SkuDetails keyed by SKU from the last successful query, cleared and refilled together with
     * products. pay needs the entry for the ordered product, so a product must be queried before
     * it can be bought.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()

    init {
        this.processPayments = processPayments
    }

    override fun setTradeDelegate(tradeDelegate: QZTradeDelegate?) {
        this.tradeDelegate = tradeDelegate
    }

    /**
     * On an OK setup this marks the client connected, clears purchasing and scans owned purchases,
     * so items bought while disconnected are delivered. A non-OK setup does nothing and leaves
     * connected false.
     */
    private val billingStateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingResponseCode.OK) {
                setConnected(true)
                purchasing = false
                KHLog.info("onBillingSetupFinished")
                queryPurchases()
            }
        }

        // Reconnects at once with this same listener and marks the client disconnected. The flag
        // returns to true only when the new setup reports OK.
        override fun onBillingServiceDisconnected() {
            KHLog.info("BillingClient.onBillingServiceDisconnected")
            if (billingClient != null) {
                billingClient!!.startConnection(this)
            }
            this@GoogleBilling.setConnected(false)
        }
    }

    /**
     * Reads the client's cached in-app purchases synchronously and delivers each one whose state
     * is 1. Other states are only logged. It runs on setup success and on every onResume, so an
     * unconsumed purchase is seen again on each scan.
     */
    fun queryPurchases() {
        if (billingClient == null) {
            return
        }
        // A client that is not ready is skipped silently; the next successful setup runs the scan
        // again.
        if (billingClient?.isReady == true) {
            val queryAlreadyPurchasesResult = billingClient!!.queryPurchases(BillingClient.SkuType.INAPP)
            val purchasesList = queryAlreadyPurchasesResult.purchasesList
            if (purchasesList != null) {
                for (aPurchase in purchasesList) {
                    val sku = aPurchase.sku
                    if (aPurchase.purchaseState == 1) {
                        // Purchases found before the SDK request has succeeded are left for a
                        // later scan.
                        if (!isSdkInitialized) {
                            KHLog.info("isSDKInitSuccess == false")
                            continue
                        }
                        // Pre-registration SKUs raise the reward event instead of going through
                        // completeOrder.
                        if (isPreRegistrationSku(sku)) {
                            sendPreRegistrationRewards(aPurchase)
                            continue
                        }
                        // Each purchase delivered here overwrites pendingPurchase, so when several
                        // are owned only the last one remains for release.
                        completeOrder(aPurchase)
                    } else {
                        KHLog.info("queryPurchases sku = $sku,PurchaseState = ${aPurchase.purchaseState}")
                    }
                }
            }
        }
    }

    /**
     * Needs a Context under "arg.context" and a String under the public key entry, and returns
     * false if either is missing. When a client already exists it returns true without replacing
     * the context or the client, although publicKey has already been updated by then.
     */
    fun initialize(args: Map<String, Any?>?): Boolean {
        args?:return false

        // Reached only with a non-null map, because the line above returns false for null.
        val contextObject = args!!["arg.context"]
        if (contextObject == null || contextObject !is Context) {
            KHLog.error("GoogleBilling: Invalid context")
            return false
        }

        val publicKeyObject = args["mosdk_google_iab_public_key"]
        if (publicKeyObject != null && publicKeyObject is String) {
            publicKey = publicKeyObject
        } else {
            KHLog.error("GoogleBilling: Invalid public key")
            return false
        }
        if (billingClient != null) {
            KHLog.info("GoogleBilling: Re-inited")
            return true
        }
        context = contextObject
        // enablePendingPurchases lets PENDING purchases be delivered. dealWithPurchasesUpdated
        // does not report them until they become PURCHASED.
        billingClient = BillingClient.newBuilder(contextObject)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build()
        // The connection is async and connected stays false until billingStateListener reports OK.
        // Until then, queryProducts and pay fail with not-connected errors.
        billingClient!!.startConnection(billingStateListener)
        KHLog.info("GoogleBilling: inited")
        return true
    }

    /**
     * Always returns false; purchase results arrive through purchasesUpdatedListener, not through
     * activity results.
     */
    fun onActivityResult(context: Context?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        return false
    }

    /**
     * Rescans on every resume so purchases finished while the app was away get delivered.
     */
    fun onResume(context: Context?) {
        queryPurchases()
    }

    fun onPause(context: Context?) {
    }

    override fun setListener2(listener: PaymentListener?) {
        this.listener = listener
    }

    /**
     * Requests store details for a batch of products. A null or empty array, or any product with a
     * null or empty identifier, rejects the whole batch with 300100. For example, [a, null] stops
     * at null and fails, while ["a","b"] yields skus ["a","b"].
     */
    override fun queryProducts(activity: Activity?, products: Array<BKProduct?>?) {
        // When no delegate has been set, falls back to the plugin registry and keeps the found
        // plugin for later calls.
        if (tradeDelegate == null) {
            val plugin: LMPlugin? = SyteVo.getInstance().getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin")
            if (plugin == null || plugin !is QZTradeDelegate) {
                KHLog.error("GBilling.getProductsFromStore: invalid trade listener")
                return
            }
            tradeDelegate = plugin
        }
        val tradeDelegate = tradeDelegate!!
        var skus: MutableList<String>? = null
        if (products != null && products.isNotEmpty()) {
            val skusList: MutableList<String> = ArrayList()
            var allValid = true
            for (product in products) {
                val productId = product?.identifier
                if (productId == null || productId.isEmpty()) {
                    allValid = false
                    break
                }
                skusList.add(productId)
            }
            if (allValid && skusList.size == products.size) {
                skus = skusList
            }
        }
        if (skus == null) {
            KHLog.error("GBilling.getProductsFromStore: invalid products")
            val error = ZRError(300100, "Invalid product id")
            tradeDelegate.requestProductsFailure(error)
            return
        }
        // This check comes after validation, so invalid identifiers report 300100 even while
        // disconnected.
        if (billingClient == null || !connected) {
            KHLog.info("GBilling.requestProducts: BillingClient is not setup")
            tradeDelegate.requestProductsFailure(ZRError(300303, "Google is not connect"))
            return
        }
        listener?.onInit(this)
        KHLog.info("GBilling.requestProducts: " + Arrays.toString(skus.toTypedArray()))
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skus).setType(BillingClient.SkuType.INAPP)
        // The answer arrives later in handleSkuDetails through skuDetailsListener.
        billingClient?.querySkuDetailsAsync(params.build(), skuDetailsListener)
    }

    private val skuDetailsListener = SkuDetailsResponseListener { billingResult, skuDetailsList ->
        handleSkuDetails(billingResult, skuDetailsList)
    }

    /**
     * The client built in initialize sends all purchase results here, including results for flows
     * started by pay.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        dealWithPurchasesUpdated(billingResult, purchases)
    }

    override fun pay(activity: Activity?, order: PayRequest?) {
        KHLog.info("GBilling.purchase")
        if (tradeDelegate == null) {
            KHLog.info("GBilling.purchase: invalid trade listener")
            return
        }
        if (activity == null) {
            KHLog.info("GBilling.purchase: invalid activity")
            tradeDelegate!!.buyProductFailure(ZRError(100103, "Invalid activity"))
            return
        }
        if (order == null) {
            KHLog.info("GBilling.purchase: invalid order")
            tradeDelegate!!.buyProductFailure(ZRError(100103, "Invalid order"))
            return
        }
        // A second pay while a flow is open is rejected with 300103 rather than queued.
        if (purchasing) {
            KHLog.info("GBilling.purchase: purchasing")
            tradeDelegate!!.buyProductFailure(ZRError(300103, "Purchasing"))
            return
        }
        if (billingClient == null || !connected) {
            KHLog.info("GBilling.purchase: billingClient is not setup")
            tradeDelegate!!.buyProductFailure(ZRError(300301, "Invalid billingClient"))
            return
        }
        // If VR in-app items report FEATURE_NOT_SUPPORTED, this returns with purchasing still
        // false and no delegate callback.
        val featureSupportedResult = billingClient!!.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR)
        if (featureSupportedResult.responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            KHLog.info("GBilling.purchase: billingClient is not FEATURE_NOT_SUPPORTED")
            return
        }
        listener?.onPay(this)
        // Set before the flow is launched so that a concurrent pay is blocked.
        // dealWithPurchasesUpdated clears it on every result.
        purchasing = true
        currentOrder = order

        val orderId = order.orderId
        // Precondition: the product identifier must be in skuDetailsMap from the last
        // queryProducts, otherwise the !! below throws.
        val skuDetails = getSkuDetails(order.product.identifier)
        val b = BillingFlowParams.newBuilder()
        val params = b
                .setObfuscatedAccountId(orderId)
                .setSkuDetails(skuDetails!!)
                .build()
        // Passes the client, activity and params to BillingFlowRunnable and runs it on the
        // activity's UI thread.
        val runnable = BillingFlowRunnable(billingClient!!, activity, params)
        activity.runOnUiThread(runnable)
    }

    /**
     * Consumes pendingPurchase after calling onExit. A missing delegate, client or connection, or
     * a missing purchase, reports onError and, where a delegate exists, consumeFailure. A purchase
     * that is not PURCHASED returns without any callback. dealWithOnConsumeResponse reports the
     * consume result.
     */
    override fun release()
    {
        KHLog.info("GBilling.consume")
        listener?.onExit(this)
        if (tradeDelegate == null) {
            KHLog.info("GBilling.consume: invalid trade listener")
            listener?.onError(this)
            return
        }
        if (billingClient == null || !connected) {
            KHLog.info("GBilling.consume: invalid billingClient")
            listener?.onError(this)
            tradeDelegate!!.consumeFailure(
                ZRError(
                    300301,
                    "Invalid billingClient"
                )
            )
            return
        }
        val purchase = pendingPurchase
        if (purchase == null) {
            KHLog.info("GBilling.consume: invalid purchase")
            listener?.onError(this)
            this.tradeDelegate!!.consumeFailure(ZRError(100102, "Invalid purchase"))
            return
        }

        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
            billingClient!!.consumeAsync(consumeParams.build(), consumeListener)
            // currentOrder is cleared when the consume starts, not when it finishes.
            // pendingPurchase stays so the consume callback can read its developerPayload.
            currentOrder = null
        }
    }

    /*
     * 商品查询监听
     */
    fun handleSkuDetails(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        // Handles the async SKU details answer. Every exit path calls listener onLogin before the
        // delegate callback.
        KHLog.info("GBilling.onQIF")
        if (tradeDelegate == null) {
            KHLog.error("GBilling.onQIF: invalid trade listener")
            listener?.onLogin(this)
            return
        }
        if (billingClient == null || !connected) {
            KHLog.info("GBilling.onQIF: BillingClient is not setup")
            listener?.onLogin(this)
            tradeDelegate?.requestProductsFailure(ZRError(300303, "Google is not connect"))
            return
        }
        // A non-OK response fails with "code|debugMessage"; for example, code 6 with message "x"
        // gives "6|x".
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val message = billingResult.responseCode.toString() + "|" + billingResult.debugMessage
            KHLog.info("GBilling.onQIF: result is failure - $message")
            listener?.onLogin(this)
            tradeDelegate?.requestProductsFailure(ZRError(300303, message))
            return
        }
        // The caches are cleared only on success, so a failed query keeps the earlier details
        // available to pay.
        products.clear()
        skuDetailsMap.clear()
        val items: Array<BKProduct>
        // An OK response is expected to carry a list; a null list throws here.
        if (skuDetailsList!!.isEmpty()) {
            KHLog.info("GBilling.onQIF: SkuDetails are empty")
            items = emptyArray()
        } else {
            val locale = SyteVo.getInstance().locale
            // Products follow the store's list order, which may differ from the requested order or
            // leave some requested SKUs out.
            items = Array(skuDetailsList.size) { index ->
                val details = skuDetailsList[index]
                val sku = details.sku

                @Suppress("DEPRECATION")
                val product = BKProduct(
                    // 唯一标签
                    sku,
                    // 渠道： 谷歌商店
                    getName(),
                    // 商品语言
                    locale,
                    // 商品标题
                    details.title,
                    // 商品描述
                    details.description,
                    // 商品价格（含货币符号）
                    details.price,
                    // 商品货币币种代码（遵循ISO 4217标准）
                    details.priceCurrencyCode,
                    "",
                    // 价格的微单位，即百万分之一
                    details.priceAmountMicros,
                    ""
                )
                // Keyed by SKU, so a repeated SKU keeps its last entry in the caches while items
                // still holds both.
                products[sku] = product
                skuDetailsMap[sku] = details
                product
            }
        }
        listener?.onLogin(this)
        tradeDelegate?.requestProductsSuccess(items)
    }

    /**
     * Reads SyteVo's request state on every access. Purchases that arrive while it is false are
     * skipped by both queryPurchases and dealWithPurchasesUpdated.
     */
    private val isSdkInitialized: Boolean
        private get() = SyteVo.getInstance().isRequestSuccessfully()

    // 判断SKU是否在预注册奖励配置中
    private fun isPreRegistrationSku(sku: String): Boolean {
        // The config value is a comma-separated SKU list, read again on each call. A missing or
        // empty value means no SKU qualifies.
        val bError: Boolean
        val aConfigValue = SyteVo.getInstance().getValue("mosdk_google_pre_registration_rewards")
        if (aConfigValue != null) {
            bError = aConfigValue.isNotEmpty()
        } else {
            return false
        }
        if (!bError) {
            return false
        }
        // Matches are exact: "a, b" splits into "a" and " b", so "a" matches but "b" does not.
        val split = aConfigValue.split(",").toTypedArray()
        for (id in split) {
            if (id == sku) {
                KHLog.info("isPreRegistrationRewards == ture sku = $id")
                return true
            }
        }
        return false
    }

    private fun sendPreRegistrationRewards(aPurchase: Purchase?) {
        // Needs the game server and role to be set; otherwise it returns and the purchase stays
        // unconsumed, so the next scan finds it again.
        val aSyteVo = SyteVo.getInstance()
        val aServer = aSyteVo.getmGameServer()
        val aRole = aSyteVo.getmGameRole()
        if (aServer == null || aServer.isEmpty()) {
            KHLog.info("sendPreRegistrationRewards aServer == null or aRole == nul")
            return
        }
        if (aRole == null || aRole.isEmpty()) {
            KHLog.info("sendPreRegistrationRewards aServer == null or aRole == nul")
            return
        }
        if (aPurchase == null) {
            KHLog.info("sendPreRegistrationRewards aPurchase == null")
            return
        }
        // The purchase travels in the event under "aPurchase", the same key that consumePurchase
        // reads.
        val params = ParamBundle(this, "mosdk_evetnt_send_google_pre_registration_rewards")
        params.putArg("aPurchase", aPurchase)
        aSyteVo.trigger(params)
    }

    /**
     * Expects a Purchase under "aPurchase"; the cast throws if the key is missing or holds another
     * type. It consumes only a PURCHASED purchase on a ready client, and dealWithOnConsumeResponse
     * reports the result, as it does for release.
     */
    fun consumePurchase(aMap: Map<String, Any?>) {
        val purchase = aMap["aPurchase"] as Purchase
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (billingClient != null && billingClient!!.isReady) {
                val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient!!.consumeAsync(consumeParams, consumeListener)
            }
        }
    }

    /**
     * Handles the result of a purchase flow and clears purchasing for every response code before
     * branching.
     */
    private fun dealWithPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        KHLog.info("dealWithOnPurchasesUpdated: " + billingResult.responseCode + ", Info: " + billingResult.debugMessage)
        @BillingResponseCode val code = billingResult.responseCode
        val tradeDelegate = tradeDelegate
        val listener = listener
        purchasing = false
        when (code) {
            // Reconnects and reports failure 300107 with "code|debugMessage".
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                billingClient?.startConnection(billingStateListener)
                listener?.onLogout(this)
                if (tradeDelegate != null) {
                    val message = billingResult.responseCode.toString() + "|" + billingResult.debugMessage
                    tradeDelegate.buyProductFailure(ZRError(300107, message))
                }
                return
            }
            // An OK result is expected to carry a list. PURCHASED items go to completeOrder,
            // PENDING items wait for a later update or scan, and any other state fails with
            // 300105.
            BillingResponseCode.OK ->  {
                for (aPurchase in purchases!!) {
                    if (!isSdkInitialized) {
                        continue
                    }
                    val sku = aPurchase.sku
                    if (isPreRegistrationSku(sku)) {
                        sendPreRegistrationRewards(aPurchase)
                        continue
                    }
                    if (aPurchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        completeOrder(aPurchase)
                    } else if (aPurchase.purchaseState != Purchase.PurchaseState.PENDING) {
                        reportPurchaseFailure("Unprocessed purchase state " + aPurchase.purchaseState)
                    }
                }
            }
            // Consumes each owned PURCHASED item directly, without completeOrder and so without
            // buyProductSuccess, which lets the item be bought again. Afterwards it still reports
            // failure 300107.
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                if (billingClient == null || !connected) {
                    KHLog.info("GBilling.onIPF: BillingClient is not setup")
                } else {
                    KHLog.info("GBilling.onIPF BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED")
                    if (purchases == null) {
                        KHLog.info("GBilling.onIPF BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED purchases == null")
                    } else {
                        for (aPurchase in purchases) {
                            KHLog.info("GBilling.onIPF BillingClient aPurchase.getPurchaseState() = " + aPurchase.purchaseState)
                            if (!isSdkInitialized) {
                                continue
                            }
                            val sku = aPurchase.sku
                            if (isPreRegistrationSku(sku)) {
                                sendPreRegistrationRewards(aPurchase)
                                continue
                            }

                            // 处理未消耗物品
                            if (aPurchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                KHLog.info("consumeAsync:" + aPurchase.sku)
                                val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(aPurchase.purchaseToken)
                                billingClient!!.consumeAsync(consumeParams.build(), consumeListener)
                            }
                        }
                    }
                }
                listener?.onLogout(this)
                if (tradeDelegate != null) {
                    val message = billingResult.responseCode.toString() + "|" + billingResult.debugMessage
                    tradeDelegate.buyProductFailure(ZRError(300107, message))
                }
                return
            }
            // A cancellation fails with 300106 and passes only the debug message, without the code
            // prefix.
            BillingResponseCode.USER_CANCELED -> {
                KHLog.info("GBilling.onIPF: cancelled - " + billingResult.debugMessage)
                listener?.onLogout(this)
                tradeDelegate?.buyProductFailure(ZRError(300106, billingResult.debugMessage))
            }
            else -> {
                listener?.onLogout(this)
                if (tradeDelegate != null) {
                    val message = billingResult.responseCode.toString() + "|" + billingResult.debugMessage
                    tradeDelegate.buyProductFailure(ZRError(300107, message))
                }
            }
        }
    }

    private val consumeListener: ConsumeResponseListener = object : ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            dealWithOnConsumeResponse(billingResult, purchaseToken)
        }
    }

    /**
     * Always calls onError first. On OK it sends consumeSuccess with channel "gp" and, if present,
     * pendingPurchase's developerPayload as "arg.order". On failure it sends consumeFailure 300303
     * only when a listener is set. Both branches throw if no delegate is set.
     */
    fun dealWithOnConsumeResponse(billingResult: BillingResult, purchaseToken: String?) {
        val message = billingResult.responseCode.toString() + "|" + billingResult.debugMessage
        KHLog.info("GBilling dealWithOnConsumeResponse $message")
        val tradeDelegate = tradeDelegate
        val listener = listener
        listener?.onError(this)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val p = pendingPurchase
            val result = HashMap<String, Any>()
            result["arg.channel"] = getName()
            if (p != null) {
                result["arg.order"] = p.developerPayload
            }
            tradeDelegate!!.consumeSuccess(result)
        } else if (listener != null) {
            val error = ZRError(300303, "Result: $message")
            tradeDelegate!!.consumeFailure(error)
        }
    }

    private val acknowledgeListener: AcknowledgePurchaseResponseListener = object : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            dealWithOnAcknowledgePurchaseResponse(billingResult)
        }
    }

    /**
     * Reports the same way as dealWithOnConsumeResponse, using consumeSuccess and consumeFailure
     * with the same keys and codes.
     */
    fun dealWithOnAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val message = billingResult.responseCode.toString() + "|" + billingResult.debugMessage
        KHLog.info("GBilling.onCF: $message")
        val tradeDelegate = tradeDelegate
        val listener = listener
        listener?.onError(this)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val p = pendingPurchase
            val result = HashMap<String, Any>()
            result["arg.channel"] = getName()
            if (p != null) {
                result["arg.order"] = p.developerPayload
            }
            tradeDelegate!!.consumeSuccess(result)
        } else if (listener != null) {
            val error = ZRError(300303, "Result: $message")
            tradeDelegate!!.consumeFailure(error)
        }
    }

    /*
     * 记录购买并上报支付成功
     */
    private fun completeOrder(p: Purchase)
    {
        // Stores the purchase before reporting, because reportPurchaseSuccess reads it from
        // pendingPurchase and release later consumes it from there.
        KHLog.info("GBilling.completeOrder: $p")
        pendingPurchase = p
        reportPurchaseSuccess()
        purchasing = false
    }

    /**
     * Clears purchasing and currentOrder and calls onLogout before checking the delegate, so state
     * is reset even when no failure can be delivered.
     */
    private fun reportPurchaseFailure(aMessage: String) {
        KHLog.info("choFailure : $aMessage")
        val tradeDelegate = tradeDelegate
        val listener = listener
        purchasing = false
        currentOrder = null
        listener?.onLogout(this)
        if (tradeDelegate == null) {
            KHLog.info("GBilling.choFailure: invalid trade listener")
            return
        }
        val error = ZRError(300105, aMessage)
        tradeDelegate.buyProductFailure(error)
    }

    private fun reportPurchaseSuccess() {
        var tradeDelegate = tradeDelegate
        val listener = listener
        purchasing = false
        listener?.onLogout(this)
        if (tradeDelegate == null) {
            val plugin: LMPlugin? = SyteVo.getInstance().getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin")
            if (plugin == null || plugin !is QZTradeDelegate) {
                KHLog.info("GBilling.choSuccess: invalid trade listener")
                return
            }
            tradeDelegate = plugin
            this.tradeDelegate = plugin
        }
        val p = pendingPurchase
        if (p == null) {
            KHLog.info("GBilling.choSuccess: invalid purchase")
            tradeDelegate.buyProductFailure(ZRError(100102, "Invalid purchase"))
            return
        }
        val result: MutableMap<String, Any> = HashMap()
        result["arg.channel"] = getName()
        val accountIdentifiers = p.accountIdentifiers
        val obfuscatedAccountId = accountIdentifiers?.obfuscatedAccountId
        if (obfuscatedAccountId != null) {
            result["arg.order"] = obfuscatedAccountId
        }
        result["gp_order"] = p.orderId
        result["gp_json"] = p.originalJson
        result["gp_sign"] = p.signature
        tradeDelegate.buyProductSuccess(result)
    }

    /**
     * Returns null for a null SKU or for one missing from the last successful query.
     */
    fun getSkuDetails(aSku: String?): SkuDetails? {
        return if (aSku == null) {
            null
        } else skuDetailsMap[aSku]
    }


    /**
     * The only writer of connected, used by the connection listener.
     */
    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    /**
     * The channel name placed under "arg.channel" in every result map and used for each BKProduct
     * built.
     */
    override fun getName() = "gp"

    fun handleEvent(args: Map<String, Any?>?) {}

}
