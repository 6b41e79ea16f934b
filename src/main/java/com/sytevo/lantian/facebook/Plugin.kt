/*
 * Connects Facebook login, share settings and purchase logging to the SyteVo kit. pluginInit reads
 * and checks config values from the kit, initializes FacebookSdk, registers the Share object with
 * the kit and then registers this object as a kit listener. validateParams creates the
 * CallbackManager and registers this object with LoginManager, and it must run before login
 * results can arrive. updateInfo then either reuses the current token or starts a login, and the
 * outcome reaches the AuthListener through onSuccess, onCancel or onError. pluginActivityResult
 * passes activity results to Share and the CallbackManager, and accept logs purchases when a
 * billing-end bundle arrives.
 */
package com.sytevo.lantian.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.LoginStatusCallback
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.sytevo.lantian.vhaiw.AuthListener
import com.sytevo.lantian.vhaiw.BKProduct
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHAuth
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.QDShareType
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import java.math.BigDecimal
import java.util.Currency
import java.util.Vector

/**
 * One object acts as the Facebook login callback, the auth provider added to the kit, the plugin
 * lifecycle target and the param filter added as a kit listener, so all of these share the login
 * fields below.
 */
class Plugin : FacebookCallback<LoginResult>, KHAuth, LMPlugin, YQConstants,
    ParamFilter {
    /**
     * Set only at the end of a fully successful pluginInit. Once set, later pluginInit calls
     * return true early, and it gates accept and the active/inactive log lines.
     */
    private var inited = false

    private var appId: String? = null
    private var appName: String? = null
    private var appLink: String? = null
    private var shareTitle: String? = null
    private var shareMsg: String? = null
    private var shareImg: String? = null
    private var shareUrl: String? = null
    private var inviteMsg: String? = null
    /**
     * Default read permissions, seeded with public_profile in init. pluginInit appends configured
     * ones without duplicates, and updateInfo uses this list when the caller passes no
     * permissions.
     */
    private val permissions = Vector<String>()

    /**
     * Created lazily in validateParams and then reused. It is null before that call and after
     * pluginDestory, and in those cases pluginActivityResult forwards results only to share.
     */
    private var callbackManager: CallbackManager? = null
    private var authListener: AuthListener? = null

    /**
     * userId, accessToken and tokenSecret are filled by each of the three login success paths, and
     * tokenSecret is always set to an empty string.
     */
    private var userId: String? = null
    private var accessToken: String? = null
    private var tokenSecret: String? = null

    private val share = Share()

    /**
     * Each construction overwrites the companion instance, so getInstance returns the most
     * recently built Plugin.
     */
    init {
        instance = this
        permissions.addElement("public_profile")
    }

    override fun onSuccess(result: LoginResult) {
        handleLoginResult(result)
    }
    override fun pluginId(): String? {
        return "com.sytevo.lantian.vhaiw.facebook.Plugin"
    }

    override fun pluginName(): String? {
        return "Facebook SDK"
    }

    override fun pluginVersion(): String? {
        return "4.5.1"
    }

    override fun pluginInVersion(): String? {
        return "1.0.10005"
    }

    /**
     * Every config value except permissions is required. The first missing or empty value logs a
     * message and returns false with inited still false, so a later call starts over. The share
     * fields assigned before the failing check keep their new values.
     */
    override fun pluginInit(aContext: Context?): Boolean {
        if (inited) {
            KHLog.info("FBClient.pluginInit: re-inited")
            return true
        }

        if (aContext == null) {
            KHLog.info("FBClient.pluginInit: invalid context")
            return false
        }

        val kit: SyteVo = SyteVo.getInstance()
        val isMain: String = "N"
        if (isMain != "Y") {
            if (!kit.addAuth(this)) {
                KHLog.info("FBClient.pluginInit: can not add auth")
                return false
            }
        }

        val aId: String? = kit.getValue("mosdk_facebook_app_id")
        if (aId == null || aId.isEmpty()) {
            KHLog.info("FBClient.pluginInit: invalid app id")
            return false
        }

        val aName: String? = kit.getValue("mosdk_facebook_app_name")
        if (aName == null || aName.isEmpty()) {
            KHLog.info("FBClient.pluginInit: invalid app name")
            return false
        }

        // The value is split on ';'. For example, "email;;user_friends;email" adds email and
        // user_friends once each and skips the empty segment.
        val perms: String? = kit.getValue("mosdk_facebook_permissions")
        if (perms != null && perms.isNotEmpty()) {
            for (perm in perms.split(";")) {
                if (perm.isNotEmpty() && !permissions.contains(perm)) {
                    permissions.addElement(perm)
                }
            }
        }

        val aLink: String? = kit.getValue("mosdk_facebook_app_link")
        if (aLink == null || aLink.isEmpty()) {
            KHLog.info("FBClient.pluginInit: invalid app link")
            return false
        }

        val title: String? = kit.getValue("mosdk_facebook_share_title")
        if (title == null || title.isEmpty()) {
            KHLog.info("FBClient.pluginInit: invalid share title")
            return false
        }
        shareTitle = title

        val msg: String? = kit.getValue("mosdk_facebook_share_msg")
        if (msg == null || msg.isEmpty()) {
            KHLog.info("FBClient.pluginInit: invalid share message")
            return false
        }
        shareMsg = msg

        val img: String? = kit.getValue("mosdk_facebook_share_img")
        if (img == null || img.isEmpty()) {
            KHLog.info("FBClient.pluginInit: invalid share image")
            return false
        }
        shareImg = img

        val url: String? = kit.getValue("mosdk_facebook_share_url")
        if (url == null || url.isEmpty()) {
            KHLog.info("FBClient.pluginInit: invalid share url")
            return false
        }
        shareUrl = url

        val invite: String? = kit.getValue("mosdk_facebook_invite_msg")
        if (invite == null || invite.isEmpty()) {
            KHLog.info("FBClient.pluginInit: invalid invite message")
            return false
        }
        inviteMsg = invite

        // The app id and name are set before sdkInitialize is called, and only after every config
        // value has passed its check.
        FacebookSdk.setApplicationId(aId)
        FacebookSdk.setApplicationName(aName)
        FacebookSdk.sdkInitialize(aContext)

        appId = aId
        appName = aName
        appLink = aLink

        KHLog.info("FBClient.pluginInit: inited")
        val et = HashMap<String, Any>()
        et["arg.context"] = aContext
        // Share receives the context under arg.context. If this step or setShare fails, the method
        // returns false even though the SDK is already initialized, and inited stays false.
        if (!share.init(et)) {
            return false
        }
        if (!kit.setShare(QDShareType.Facebook, share)) {
            KHLog.info("facebook share.pluginInit: invalid context")
            return false
        }
        // inited is set before the listener is registered, so accept handles events from the
        // moment it can first receive them.
        inited = true
        return registerListener()
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun pluginActived(aContext: Context?): Boolean {
        if (inited) {
            KHLog.info("Facebook: actived")
        }
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        if (inited) {
            KHLog.info("Facebook: inactived")
        }
        return false
    }

    override fun pluginDestory() {
        if (callbackManager != null) {
            callbackManager = null
        }

        val kit: SyteVo = SyteVo.getInstance()
        kit.removeAuth(this)
        kit.removeListener(this)
    }

    override fun pluginOnDestroy(aContext: Context?) {
        share.dismissSnsView()
    }

    /**
     * The three listed request codes leave handled false. For other codes share is tried first.
     * The CallbackManager call sits on the left of the ||, so it still runs when share already
     * handled the result.
     */
    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        KHLog.info("Facebook: ===================================pluginActivityResult")
        var handled = false
        // these request codes are ignored here
        if (22136 == aRequestCode) {

        } else if (38484 == aRequestCode) {

        }  else if (4660 == aRequestCode) {

        } else {
            val cb: CallbackManager? = callbackManager
            handled = share.handleActivityResult(aRequestCode, aResultCode, aData)
            if (cb != null) {
                handled = cb.onActivityResult(aRequestCode, aResultCode, aData) || handled
            }
        }
        return handled
    }

    /**
     * These are resource-style names. A null or unlisted size yields an empty string.
     */
    override fun getIconUrl(size: KHAuth.SIZE?): String? {
        when (size) {
            KHAuth.SIZE.SMALL -> return "mosdk_facebook_icon_48"
            KHAuth.SIZE.MIDDLE -> return "mosdk_facebook_icon_96"
            KHAuth.SIZE.LARGE -> return "mosdk_facebook_icon_120"
            else -> return ""
        }
    }

    override fun getAccessToken(): String? {
        return "auth.facebook"
    }

    override fun getUserName(): String? {
        return "mosdk_facebook_str_title"
    }

    /**
     * Each call registers this object again on the same manager. Registration happens before the
     * activity check, so a missing Activity returns false but leaves the callback registered.
     */
    override fun validateParams(map: Map<String, Any?>?): Boolean {
        if (map == null) {
            KHLog.info("FBClient.tpInit: invalid params")
            return false
        }

        val manager = callbackManager ?: CallbackManager.Factory.create()
        callbackManager = manager

        val loginM = LoginManager.getInstance()
        loginM.registerCallback(manager, this)
        KHLog.info("FBClient.authInit: inited")

        val o = map["arg.activity"]
        if (o == null || o !is Activity) {
            KHLog.info("FBClient.tpInit: invalid Activity")
            return false
        }
        // Only a non-null, unexpired token stores the login fields and notifies the listener.
        // Failure and error are ignored, so the caller gets no callback in those cases.
        loginM.retrieveLoginStatus(o, object : LoginStatusCallback {
            override fun onCompleted(accessToken: AccessToken?) {
                if (accessToken != null && !accessToken.isExpired) {
                    userId = accessToken.userId
                    this@Plugin.accessToken = accessToken.token
                    tokenSecret = ""
                    authListener?.authLoginSuccess(this@Plugin)
                }
            }
            override fun onFailure() {}
            override fun onError(exception: java.lang.Exception) {}
        })

        return true
    }

    override fun isLoggedIn(): Boolean {
        // Both checks must pass: a token stored by this object, and an SDK current token that is
        // non-null and unexpired. A null current token gives false.
        return accessToken != null && AccessToken.getCurrentAccessToken()?.isExpired == false
    }

    override fun addAuthListener(m: AuthListener?) {
        authListener = m
    }

    /**
     * Without a listener this returns with no callback at all. Otherwise, a missing Activity or
     * invalid permissions report failure code 100103 before any login starts.
     */
    override fun updateInfo(map: Map<String, Any?>?) {
        val args = Vector<String>()

        val listener = authListener
        if (listener == null) {
            KHLog.info("FBClient.authLogin: invalid listener")
            return
        }

        var o = map?.get("arg.activity")
        if (o == null || o !is Activity) {
            KHLog.info("FBClient.authLogin: invalid activity")
            val err = ZRError(100103, "Invalid activity")
            listener.authLoginFailure(this, err)
            return
        }

        val activity: Activity = o

        var valid = true
        // Missing permissions fall back to the defaults, and a value that is not an array is
        // invalid. In an array, empty strings are dropped, and an array left empty is invalid.
        // Each element is cast to String, so a non-String element throws ClassCastException.
        o = map?.get("arg.permissions")
        if (o == null) {
            args.addAll(permissions)
        } else if (o !is Array<*>) {
            valid = false
        } else {
            for (item in o) {
                val item0 = item as String
                if (item0.isNotEmpty()) {
                    args.add(item0)
                }
            }
            valid = args.isNotEmpty()
        }

        if (!valid) {
            KHLog.info("FBClient.authLogin: invalid permissions")
            val err = ZRError(100103, "Invalid permissions")
            listener.authLoginFailure(this, err)
            return
        }

        KHLog.info("FBClient.authLogin: permissions - $args")

        // A valid current token reports success at once without showing login. Otherwise the
        // result arrives later through the CallbackManager, which needs validateParams to have
        // run.
        val token = AccessToken.getCurrentAccessToken()
        if (token == null || token.isExpired) {
            LoginManager.getInstance().logInWithReadPermissions(activity, args);
        } else {
            userId = token.userId
            accessToken = token.token
            tokenSecret = ""
            listener.authLoginSuccess(this)
        }
    }

    override fun getUserId(): String {
        // Throws NullPointerException until one of the login success paths has stored a user id.
        return userId!!
    }

    override fun getNickname(): String {
        // Throws NullPointerException until one of the login success paths has stored a token.
        return accessToken!!
    }

    override fun onCancel() {
        KHLog.info("FBClient.onCancel")

        val listener = authListener
        if (listener == null) {
            KHLog.info("FBClient.onCancel: invalid listener")
            return
        }

        listener.authLoginCancelled(this)
    }

    /**
     * The exception text becomes the message of a ZRError with code 100102.
     */
    override fun onError(aException: FacebookException) {
        val content = aException.toString()
        KHLog.info("FBClient.onError: $content")

        val listener = authListener
        if (listener == null) {
            KHLog.info("FBClient.onError: invalid listener")
            return
        }

        val err = ZRError(100102, content)
        listener.authLoginFailure(this, err)
    }

    /**
     * Shared by onSuccess. It stores the fields only when a listener exists, so a result that
     * arrives without a listener is dropped entirely.
     */
    fun handleLoginResult(aResult: LoginResult) {
        KHLog.info("FBClient.onSuccess")

        val listener = authListener
        if (listener == null) {
            KHLog.info("FBClient.onSuccess: invalid listener")
            return
        }

        val token = aResult.accessToken
        userId = token.userId
        accessToken = token.token
        tokenSecret = ""

        listener.authLoginSuccess(this)
    }

    /**
     * Returns false on every path. It acts only on event.platform.billing.end when the bundle
     * carries a BKProduct and a Context.
     */
    override fun accept(bundle: ParamBundle?): Boolean {
        if (!inited || bundle == null) {
            return false
        }

        var name = bundle.name

        if (name == null || name.isEmpty()) {
            return false
        }
        if (name == "event.platform.billing.end") {
            val product = bundle.getArg("arg.product")
            if (product == null || product !is BKProduct) {
                return false
            }
            val context = bundle.getArg("arg.context")
            if (context == null || context !is Context) {
                return false
            }

            val mode = product.type

            var price = product.floatPrice
            var currencyCode = product.currencyCode

            // For mycard, the price is derived from micros. For example, 1,000,000 micros × 0.032
            // gives 32000.0, logged as USD. Other types use floatPrice and the product's own
            // currency code.
            if ("mycard" == mode) {
                price = product.priceAmountMicros * 0.032f
                currencyCode = "USD"
            }

            KHLog.info("FBClient.eventTriggered:$price:$currencyCode")

            val logger = AppEventsLogger.newLogger(context)
            // Currency.getInstance throws for a currency code it does not recognize.
            logger.logPurchase(BigDecimal.valueOf(price.toDouble()), Currency.getInstance(currencyCode))
        }

        return false
    }

    /**
     * Always returns true, so pluginInit returns true once it gets this far.
     */
    private fun registerListener(): Boolean {
        val kit = SyteVo.getInstance()
        kit.addListener(this)
        return true
    }

    companion object {
        internal var instance: Plugin? = null

        @JvmStatic
        fun getInstance(): Plugin? {
            return instance
        }
    }

    /**
     * These getters return null until pluginInit has passed the matching check.
     */
    fun getShareTitle(): String? {
        return shareTitle
    }

    fun getShareMsg(): String? {
        return shareMsg
    }

    fun getShareImg(): String? {
        return shareImg
    }

    fun getShareUrl(): String? {
        return shareUrl
    }

    fun getInviteMsg(): String? {
        return inviteMsg
    }
}
