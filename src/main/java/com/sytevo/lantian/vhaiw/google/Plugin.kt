/*
 * Connects Google Sign-In and Google Play billing to the SDK's plugin, auth and event-bus
 * interfaces. pluginInit adds this object as an auth provider, initializes GoogleBilling with the
 * configured IAB public key, registers it as the gp billing and joins the event bus. Sign-in runs
 * in three steps. validateParams builds the GoogleApiClient for a FragmentActivity, updateInfo
 * starts the sign-in intent with request code 4660, and pluginActivityResult reads the returned
 * account and reports to the AuthListener set through addAuthListener. Resume, pause and activity
 * results go to billing first, and bus events trigger purchase queries and consumption.
 */
package com.sytevo.lantian.vhaiw.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.sytevo.lantian.vhaiw.AuthListener
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHAuth
import com.sytevo.lantian.vhaiw.KHBillingType
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError

class Plugin : GoogleApiClient.OnConnectionFailedListener, ResultCallback<Result>, KHAuth, LMPlugin, YQConstants, ParamFilter {

    /**
     * Null until validateParams builds it; isLoggedIn and updateInfo check only whether it exists.
     */
    private var mGoogleAPIClient: GoogleApiClient? = null
    private val mBilling: GoogleBilling? = GoogleBilling(null, false)
    private var mAuthListener: AuthListener? = null

    /**
     * These three start empty and are overwritten on each successful sign-in with the account's
     * id, ID token and email.
     */
    private var mAccountId: String? = ""
    private var mIDToken: String? = ""
    private var mEmail: String? = ""

    private var isInitialized  = false
    /**
     * True only after addAuth succeeded, so pluginDestory calls removeAuth only for an auth that
     * was added.
     */
    private var isAuthInitialized = false

    override fun pluginId(): String = "com.sytevo.lantian.vhaiw.google.Plugin"

    override fun pluginName(): String = "Google Play Services"

    override fun pluginVersion(): String = "29"

    override fun pluginInVersion(): String = "1.0.10004"

    override fun pluginActived(aContext: Context?): Boolean {
        // Forwards resume to billing and always returns false, whatever billing does.
        mBilling?.onResume(aContext)
        return false;
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        mBilling?.onPause(aContext)
        return false
    }

    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        // Billing gets the result first; if billing claims it, sign-in handling is skipped.
        if (mBilling!!.onActivityResult(aActivity, aRequestCode, aResultCode, aData)) {
            return true
        }
        // 4660 is the request code that updateInfo passes to startActivityForResult.
        if (4660 == aRequestCode) {
            var result = Auth.GoogleSignInApi.getSignInResultFromIntent(aData)
            val listener = getAuthListener()

            KHLog.info("google sign in result:${result.isSuccess} r:$aResultCode d:$aData")
            if (result.isSuccess) {
                var account = result.signInAccount
                if (account == null) {
                    var error = ZRError(100102, "GoogleSignInAccount is null")
                    // The !! requires addAuthListener to have been called before the result
                    // arrives.
                    listener!!.authLoginFailure(this@Plugin, error)
                } else {
                    mAccountId = account.id
                    mIDToken = account.idToken
                    mEmail = account.email
                    KHLog.info("GoogleSignInAccount = $mAccountId")

                    listener!!.authLoginSuccess(this)
                }
            } else {
                var error = ZRError(100102, "GoogleSignInResult is not success")
                listener!!.authLoginFailure(this, error)
            }
            // Any result with this code counts as handled, whether sign-in succeeded or failed.
            return true
        }
        return false
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean = false

    override fun pluginOnDestroy(aContext: Context?) {
    }

    override fun pluginInit(aContext: Context?): Boolean {
        // A repeat call returns true without redoing any step.
        if (isInitialized ) {
            KHLog.info("GoogleClient: re-inited")
            return true
        }
        if (aContext == null) {
            KHLog.info("GoogleClient: invalid context")
            return false
        }

        val syteVo = SyteVo.getInstance()
        val googleAuth = "N"

        // googleAuth is the fixed value "N", so this branch always runs and addAuth is always
        // tried.
        if ("Y" != googleAuth) {
            if (!syteVo.addAuth(this)) {
                KHLog.info("GoogleClient: can not add auth")
                return false
            }
            isAuthInitialized = true
        }
        val publicKey = syteVo.getValue("mosdk_google_iab_public_key")
        // A null or empty key stops init with isInitialized still false, so a later call starts
        // over.
        if (publicKey == null || publicKey.isEmpty()) {
            KHLog.info("GoogleClient: invalid iab public key")
            return false
        }

        // Passes the context and the key to GoogleBilling under these map keys.
        val params = HashMap<String, Any?>()
        params.put("arg.context", aContext)
        params.put("mosdk_google_iab_public_key", publicKey)
        if (!mBilling!!.initialize(params)) {
            return false
        }
        // Billing is registered and the listener added only after initialize succeeds.
        syteVo.setBillings(KHBillingType.gp, mBilling)
        syteVo.addListener(this)
        isInitialized = true
        KHLog.info("GoogleClient: inited")
        return true
    }

    override fun pluginDestory() {
        val syteVo = SyteVo.getInstance()
        mBilling!!.handleEvent(HashMap())
        if (isAuthInitialized) {
            syteVo.removeAuth(this)
        }
        syteVo.removeListener(this)
    }

    /**
     * Returns a resource name for each size; a null size gives an empty string.
     */
    override fun getIconUrl(aSize: KHAuth.SIZE?): String {
        if (aSize != null) {
            when (aSize) {
                KHAuth.SIZE.SMALL -> {
                    return "mosdk_google_icon_48"
                }
                KHAuth.SIZE.MIDDLE -> {
                    return "mosdk_google_icon_96"
                }
                KHAuth.SIZE.LARGE -> {
                    return "mosdk_google_icon_120"
                }
            }
        }
        return ""
    }

    override fun getUserName(): String? {
        // Returns a fixed resource name, not the signed-in user's name.
        return "mosdk_google_str_title"
    }

    /**
     * Despite its name, this sets up sign-in: it needs a FragmentActivity under
     * arg.fragment.activity and returns false without one.
     */
    override fun validateParams(aParams: Map<String, Any?>?): Boolean {
        if (aParams == null) {
            KHLog.info("GoogleClient.authInit: invalid params")
            return false
        }

        var activity = aParams.get("arg.fragment.activity")
        if (activity == null || !(activity is FragmentActivity)) {
            KHLog.info("GoogleClient.authInit: invalid activity")
            return false
        }


        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build()
        // enableAutoManage ties the client's connect and disconnect to the activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        mGoogleAPIClient = GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        KHLog.info("GoogleClient.authInit: inited")
        return true
    }

    /**
     * Returns a fixed label string, not a real token.
     */
    override fun getAccessToken(): String = "auth.google"

    /**
     * True once a client exists, even if no account has signed in.
     */
    override fun isLoggedIn(): Boolean = mGoogleAPIClient != null

    /**
     * Starts sign-in. A missing listener is only logged; a bad activity or a missing client is
     * reported as authLoginFailure. A null params map throws at the !!.
     */
    override fun updateInfo(aParams: Map<String, Any?>?) {
        val listener = getAuthListener()
        if (listener == null) {
            KHLog.info("GoogleClient.authLogin: invalid listener")
            return
        }
        var activity = aParams!!.get("arg.fragment.activity")
        if (activity == null || !(activity is FragmentActivity)) {
            KHLog.info("FBClient.authLogin: invalid activity")
            var error = ZRError(100103, "Invalid activity")
            KHLog.info("mosdk:Invalid activity")
            listener.authLoginFailure(this, error)
            return
        }


        if (mGoogleAPIClient == null) {
            var error = ZRError(100102, "GoogleClient is not inited")
            listener.authLoginFailure(this, error)
            KHLog.info("mosdk:GoogleClient is not inited")
            return
        }

        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleAPIClient)
        // The result comes back through pluginActivityResult with the same request code.
        activity.startActivityForResult(signInIntent, 4660)

    }

    /**
     * Returns the ID token from the last sign-in, not a display name.
     */
    override fun getNickname(): String? {
        return mIDToken
    }

    override fun getUserId(): String? {
        return mAccountId
    }

    override fun onConnectionFailed(aResult: ConnectionResult) {
        if (aResult.isSuccess) {
            KHLog.info("mosdk: google sign in ready")
        } else {
            KHLog.info("mosdk: " + aResult.errorMessage)
        }
    }

    /**
     * Any Result that is not a Status throws ClassCastException here.
     */
    override fun onResult(aResult: Result) {
        handleLogoutStatus(aResult as Status)
    }

    fun handleLogoutStatus(aStatus: Status) {
        val listener = getAuthListener()
        // Success and failure both go to the current listener; the !! requires one to be set.
        if (aStatus.isSuccess) {
            listener!!.authLogoutSuccess(this)
        } else {
            var error = ZRError(100102, "GoogleClient: " + aStatus.statusMessage)
            listener!!.authLogoutFailure(this, error)
        }
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    override fun addAuthListener(aAuthListener: AuthListener?) {
        mAuthListener = aAuthListener
    }

    fun getAuthListener(): AuthListener? {
        return mAuthListener
    }

    /**
     * The user-info setup event triggers a purchase query and returns false. Both pre-registration
     * reward events consume the purchase in aPurchase and return true. Other names return false,
     * and a null bundle throws at the !!.
     */
    override fun accept(aParamBundle: ParamBundle?): Boolean {
        when(aParamBundle!!.name) {
            "mosdk_evetnt_game_user_infor_has_been_setted_up" -> {
                if (mBilling != null) {
                    mBilling.queryPurchases()
                }

            }
            "mosdk_evetnt_send_google_pre_registration_rewards_success" -> {
                if (mBilling != null) {
                    // aPurchase must hold a Purchase, or this cast throws.
                    val purchase = aParamBundle.getArg<Any?>("aPurchase") as Purchase
                    val params = HashMap<String, Any?>()
                    params.put("aPurchase", purchase)
                    mBilling.consumePurchase(params)
                }
                return true

            }
            "mosdk_evetnt_send_google_pre_registration_rewards_failed" -> {
                // 处理发送奖励失败的事件
                if (mBilling != null) {
                    val purchase = aParamBundle.getArg<Any?>("aPurchase") as Purchase
                    val params = HashMap<String, Any?>()
                    params.put("aPurchase", purchase)
                    mBilling.consumePurchase(params)
                }
                return true
            }
        }
        return false
    }

    companion object {
    }
}
