/*
 * Acts as the platform plugin driven by the SyteVo hub. pluginInit sets up the API client and
 * restores saved users. After that, accept routes named ParamBundle events to the login, logout,
 * account centre, server status and payment handlers, and onCreate2 picks the first form when
 * QWActivity starts with a CASE_ value. Network work goes through call, which runs on a new thread
 * and posts results to the main looper; request adds a loading indicator. Recorded users live in
 * mUsers, saved as JSON through SdkPreferences, and mPayRequest ties a placed order to its product
 * until the purchase is consumed.
 */
package com.sytevo.lantian.vhaiw.ptkj

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.AuthListener
import com.sytevo.lantian.vhaiw.BKProduct
import com.sytevo.lantian.vhaiw.DeviceInfo
import com.sytevo.lantian.vhaiw.KHAuth
import com.sytevo.lantian.vhaiw.KHBillingType
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.PayRequest
import com.sytevo.lantian.vhaiw.QZTradeDelegate
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.platformapi.PhoneCodePicker
import com.sytevo.lantian.vhaiw.platformapi.PlatformApiClient
import com.sytevo.lantian.vhaiw.platformapi.SdkPreferences
import com.sytevo.lantian.vhaiw.ptkj.ui.AccountManagerForm
import com.sytevo.lantian.vhaiw.ptkj.ui.AutomaticLoginForm
import com.sytevo.lantian.vhaiw.ptkj.ui.JoinWithPhoneForm
import com.sytevo.lantian.vhaiw.ptkj.ui.LoginForm
import com.sytevo.lantian.vhaiw.ptkj.ui.PaymentListForm
import com.sytevo.lantian.vhaiw.ptkj.ui.TermsForm
import com.sytevo.lantian.vhaiw.ptkj.ui.UsersForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Vector

/**
 * 平台插件（morlia）：账号登录、注册、绑定及用户记录
 */
class Plugin : LMPlugin, YQConstants, ParamFilter, QWActivity.ActivityListener, QZTradeDelegate {

    /**
     * Guards pluginInit, so a second call returns true without reconfiguring the client or
     * reloading users.
     */
    private var inited = false
    /**
     * Application context stored by pluginInit. Handlers that use mContext!! depend on init having
     * succeeded first.
     */
    private var mContext: Context? = null
    /**
     * A single client shared by every request. pluginInit gives it the app id, the app key and the
     * login and request server addresses.
     */
    private val mApi = PlatformApiClient()
    /**
     * Main-looper handler that call uses to hand worker-thread results back to the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Device id from AppUtil.resolveDeviceId, sent with the guest login, account login, register,
     * bind and order requests. It is an empty string until pluginInit sets it.
     */
    private var mDevice: String = ""

    /**
     * 已记录的用户，0 为最近登录的用户
     */
    private val mUsers = Vector<LTUser>()

    /**
     * 当前登录的用户
     */
    var currentUser: LTUser? = null
        /**
         * Only this class changes it. saveUser with aCurrent sets it, and the logout event clears
         * it.
         */
        private set

    /**
     * 正在支付的订单
     */
    private var mPayRequest: PayRequest? = null

    /**
     * 支付列表界面的参数
     */
    private var mPaymentArgs: HashMap<String, Any>? = null

    /**
     * Each construction overwrites the companion instance, so getInstance returns the most
     * recently created Plugin.
     */
    init {
        instance = this
    }

    //region <LMPlugin>
    override fun pluginId(): String = "com.sytevo.lantian.vhaiw.ptkj.Plugin"

    override fun pluginName(): String = "morlia"

    override fun pluginVersion(): String? = null

    override fun pluginInVersion(): String? = null

    /**
     * Returns false and leaves inited unset when the context is null or mosdk_morlia_app_id is
     * null or empty, so a later call runs the full setup again. A missing app key becomes an empty
     * string, and a non-numeric login port becomes 0.
     */
    override fun pluginInit(aContext: Context?): Boolean {
        if (inited) {
            KHLog.info("Morlia.pluginInit: re-inited")
            return true
        }
        if (aContext == null) {
            KHLog.info("Morlia.pluginInit: invalid context")
            return false
        }
        val syteVo = SyteVo.getInstance()
        val appId = syteVo.getValue("mosdk_morlia_app_id")
        if (appId == null || appId.isEmpty()) {
            KHLog.info("Morlia.pluginInit: invalid app id")
            return false
        }
        // Keeps the application context rather than the passed one, so a long-lived plugin does
        // not hold on to an Activity.
        mContext = aContext.applicationContext
        mApi.setAppInfo(appId, syteVo.getValue("mosdk_morlia_app_key") ?: "")
        mApi.setServer(AppUtil.getStringRes(aContext, "mosdk_login_host"),
                AppUtil.getStringRes(aContext, "mosdk_login_port").toIntOrNull() ?: 0,
                syteVo.getmRequestHost() ?: "", syteVo.getmRequestPort())
        mDevice = AppUtil.resolveDeviceId(aContext)

        loadUsers(aContext)
        SdkPreferences.restoreAccounts(aContext)
        PhoneCodePicker.getInstance().loadPhoneCodes(aContext)

        // Registering with SyteVo lets accept receive events, and registering with QWActivity lets
        // onCreate2 receive activity creation. pluginDestory removes both registrations.
        syteVo.addListener(this)
        QWActivity.addListener(this)
        inited = true
        KHLog.info("Morlia.pluginInit: inited")
        return true
    }

    override fun pluginActived(aContext: Context?): Boolean = false

    override fun pluginInactived(aContext: Context?): Boolean = false

    override fun pluginDestory() {
        SyteVo.getInstance().removeListener(this)
        QWActivity.removeListener(this)
    }

    override fun pluginOnDestroy(aContext: Context?) {
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean = false

    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean = false
    //endregion

    //region <ParamFilter>
    override fun accept(bundle: ParamBundle?): Boolean {
        // Returns true for every event name listed here, including the uc.logo and ip.status cases
        // that do nothing. Any other name returns false, and a null bundle throws.
        val syteVo = SyteVo.getInstance()
        when (bundle!!.name) {
            "event.platform.user" -> bundle.putArg("arg.user", currentUser)
            "event.platform.login" -> QWActivity.start(bundle.getArg("arg.context") as Context, CASE_LOGIN)
            "event.platform.launch.automatic.login.flow" -> QWActivity.start(bundle.getArg("arg.context") as Context, CASE_AUTOMATIC_LOGIN)
            "event.platform.logout" -> {
                // The user is captured before currentUser is cleared so it can still be deleted
                // from mUsers and storage. Its ID goes to logoutSuccess, which gets null when
                // nobody was logged in.
                val user = currentUser
                currentUser = null
                if (user != null) {
                    removeUser(bundle.getArg("arg.context") as Context, user)
                }
                syteVo.getLogoutListener()?.logoutSuccess(user?.ID)
            }
            "event.platform.uc" -> {
                // The account centre opens only when an Activity is supplied. Otherwise nothing
                // happens, but the event still counts as handled.
                val activity = bundle.getArg("arg.activity") as Activity?
                if (activity != null) {
                    QWActivity.start(activity, CASE_UC)
                }
            }
            "event.platform.uc.logo" -> {
            }
            "event.platform.ip.status" -> {
            }
            "event.platform.get.server.status" -> getServerStatus(bundle.getArg("arg.activity") as Activity?)
            "event.platform.should.goto.server0" -> SdkPreferences.saveOfficialServerRecord(mContext!!, 1)
            "mosdk_evetnt_send_google_pre_registration_rewards" -> sendPreRegistrationRewards(bundle.getArg("aPurchase"))
            "event.platform.products" -> requestProducts(bundle.getArg("arg.activity") as Activity?)
            "event.platform.purcharse" -> purchase(bundle)
            "event.platform.purcharse.record" -> purchaseWithRecord(bundle)
            "event.platform.paymentlist" -> showPaymentList(bundle)
            // 支付相关事件（event.platform.products, paymentlist, purcharse, purcharse.record）由支付部分处理
            else -> return false
        }
        return true
    }
    //endregion

    //region <QWActivity.ActivityListener>
    override fun onCreate2(aActivity: QWActivity?, aSavedInstanceState: Bundle?): Boolean {
        // The case is the CASE_ value that accept or showPaymentList passed to QWActivity.start. A
        // login shows TermsForm until the terms are agreed, and an unknown case returns false.
        when (aActivity!!.case) {
            CASE_LOGIN -> {
                if (SdkPreferences.isTermsAgreed(aActivity)) {
                    showLogin(aActivity)
                } else {
                    aActivity.state(TermsForm::class.java)
                }
            }
            CASE_AUTOMATIC_LOGIN -> aActivity.state(AutomaticLoginForm::class.java)
            CASE_UC -> {
                val args = HashMap<String, Any>()
                // The user is added only when someone is logged in, so AccountManagerForm may get
                // an empty map.
                currentUser?.let { args["arg.user"] = it }
                aActivity.state(AccountManagerForm::class.java, args)
            }
            // showPaymentList sets mPaymentArgs just before starting the activity, and the value
            // stays set after it is used here.
            CASE_PAYMENT_LIST -> aActivity.state(PaymentListForm::class.java, mPaymentArgs)
            else -> return false
        }
        return true
    }

    override fun onActivityResult2(aActivity: QWActivity, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        return SyteVo.shared().onActivityResult(aActivity, aRequestCode, aResultCode, aData)
    }

    override fun onNewIntent2(aActivity: QWActivity, aIntent: Intent?): Boolean = false

    override fun onDestroy2(aActivity: QWActivity) {
    }

    override fun onConfigurationChanged2(aActivity: QWActivity, aConfig: Configuration?) {
    }

    override fun onPause2(aActivity: QWActivity) {
    }

    override fun onResume2(aActivity: QWActivity) {
    }
    //endregion

    //region <Users>
    fun getMaxAccounts(): Int = MAX_ACCOUNTS

    fun getUserCount(): Int = mUsers.size

    /**
     * Any index out of range, including -1 from indexOfUser, gives null instead of throwing.
     */
    fun getUserAt(aIndex: Int): LTUser? = if (aIndex >= 0 && aIndex < mUsers.size) mUsers.elementAt(aIndex) else null

    fun hasUser(aUid: String): Boolean = indexOfUser(aUid) >= 0

    fun getLoggedInUser(): LTUser? = currentUser

    /**
     * Builds a three-field LTUser, records it through saveUser and always returns that new user.
     */
    fun addUser(aActivity: QWActivity, aUid: String, aAccount: String, aToken: String, aCurrent: Boolean, aFront: Boolean, aSave: Boolean): LTUser? {
        val user = LTUser(aUid, aAccount, aToken)
        saveUser(aActivity, user, aCurrent, aFront, aSave)
        return user
    }

    /**
     * 记录用户（按 uid 替换）
     * @param aCurrent 设为当前用户
     * @param aFront 移到列表最前
     * @param aSave 保存列表
     */
    fun saveUser(aContext: Context, aUser: LTUser, aCurrent: Boolean, aFront: Boolean, aSave: Boolean) {
        // Keeps at most one entry per ID. An existing entry is replaced in place unless aFront is
        // set, and a new ID always goes to index 0. Example: with [A, B, C], saving B' with aFront
        // false gives [A, B', C], with aFront true gives [B', A, C], and saving a new D gives [D,
        // A, B, C].
        val index = indexOfUser(aUser.ID)
        if (index >= 0) {
            mUsers.removeElementAt(index)
        }
        mUsers.insertElementAt(aUser, if (aFront || index < 0) 0 else index)
        if (aCurrent) {
            currentUser = aUser
        }
        if (aSave) {
            saveUsers(aContext)
        }
    }

    /**
     * Moves the user to the front and saves the list without making it current. A null user is
     * ignored.
     */
    fun rememberUser(aContext: Context, aUser: LTUser?) {
        if (aUser == null) {
            return
        }
        saveUser(aContext, aUser, false, true, true)
    }

    fun removeUser(aContext: Context, aUser: LTUser?) {
        // Matches by ID only, so a different LTUser object with the same ID is also removed.
        // Storage is rewritten only when an entry was actually removed.
        val index = indexOfUser(aUser?.ID)
        if (index >= 0) {
            mUsers.removeElementAt(index)
            saveUsers(aContext)
        }
    }

    /**
     * 登录成功：记录用户并通知 gamecore
     */
    fun onUserLoggedIn(aActivity: QWActivity, aUser: LTUser) {
        // Order matters here. The user becomes current and moves to the front before the event
        // fires, so listeners of userHasLogged already see it through currentUser.
        saveUser(aActivity, aUser, true, true, true)
        val syteVo = SyteVo.getInstance()
        val event = ParamBundle(syteVo, "event.platform.billing.userHasLogged")
        event.putArg("arg.activity", aActivity)
        event.putArg("arg.user", aUser)
        syteVo.trigger(event)
    }

    /**
     * Linear search comparing IDs with ==, so a null ID matches a stored user whose ID is null.
     * Returns -1 when nothing matches.
     */
    private fun indexOfUser(aUid: String?): Int {
        for (i in 0 until mUsers.size) {
            if (mUsers.elementAt(i).ID == aUid) {
                return i
            }
        }
        return -1
    }

    private fun saveUsers(aContext: Context) {
        // Writes every recorded user in list order. A null bindAccount is stored as an empty
        // string, so loadUsers, which reads it with getString, still finds the key.
        val array = JSONArray()
        for (user in mUsers) {
            val item = JSONObject()
            item.put("id", user.ID)
            item.put("name", user.name)
            item.put("bindAccount", user.bindAccount ?: "")
            item.put("thirdType", user.thirdType)
            item.put("token", user.token)
            item.put("device", user.device)
            item.put("guest", user.isGuestAccount)
            item.put("facebook", user.facebookID)
            item.put("google", user.googleID)
            item.put("modifiers", user.modifiers)
            array.put(item)
        }
        SdkPreferences.saveUserList(aContext, array.toString())
    }

    private fun loadUsers(aContext: Context) {
        // Appends to mUsers without clearing it first. Empty stored text means there are no users
        // to load.
        val list = SdkPreferences.getUserList(aContext)
        if (list.isEmpty()) {
            return
        }
        // A missing key or malformed JSON stops the loop. Users parsed before the error stay in
        // the list, later ones are dropped, and the error is only logged.
        try {
            val array = JSONArray(list)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                mUsers.addElement(LTUser(item.getString("id"), item.getString("name"), item.getString("bindAccount"),
                        item.getString("thirdType"), item.getString("token"), item.getString("device"),
                        item.getBoolean("guest"), item.getString("facebook"), item.getString("google"), item.getInt("modifiers")))
            }
        } catch (e: JSONException) {
            KHLog.info("Morlia.loadUsers: $e")
        }
    }
    //endregion

    //region <Login>
    fun isSettingVisible(): Boolean = false

    /**
     * 同意条款后显示登录界面
     */
    fun showLogin(aActivity: QWActivity) {
        // Shows the saved-account list when at least one user is recorded, and the plain login
        // form otherwise.
        aActivity.state(if (getUserCount() > 0) UsersForm::class.java else LoginForm::class.java)
    }

    fun cancelLogin() {
        // Dismisses the current QWActivity, if there is one, before telling the game that login
        // was cancelled.
        QWActivity.getInstance()?.dismiss()
        SyteVo.getInstance().getLoginListener()?.loginCancelled()
    }

    fun loginAsGuest(aActivity: QWActivity) {
        // Captured before the request, because the form can change while it runs. Only the
        // automatic flow closes the activity and reports loginFailure; a manual attempt only shows
        // the error.
        val auto = aActivity.form is AutomaticLoginForm
        request(aActivity, { mApi.visitorLogin(it, mDevice) }) { ret, res ->
            if (0 == ret) {
                val user = userOf(res)
                // The guest ID is saved before onUserLoggedIn records and announces the user.
                SdkPreferences.saveGuestAccountId(aActivity, user.ID)
                onUserLoggedIn(aActivity, user)
            } else {
                showError(aActivity, ret, res)
                if (auto) {
                    aActivity.dismiss()
                    SyteVo.getInstance().getLoginListener()?.loginFailure(errorOf(aActivity, ret, res))
                }
            }
        }
    }

    fun loginWithAccount(aActivity: QWActivity, aName: String, aPassword: String) {
        request(aActivity, { mApi.login(it, aName, aPassword, mDevice) }) { ret, res -> loggedIn(aActivity, ret, res) }
    }

    fun loginWithToken(aActivity: QWActivity, aUser: LTUser, aAuto: Boolean = false) {
        // On failure it switches to LoginForm and passes the saved user's name as arg.user.name.
        request(aActivity, { mApi.loginWithUser(it, aUser) }) { ret, res ->
            if (0 == ret) {
                onUserLoggedIn(aActivity, userOf(res))
            } else {
                showError(aActivity, ret, res)
                val args = HashMap<String, Any>()
                args["arg.user.name"] = aUser.name
                aActivity.state(LoginForm::class.java, args)
            }
        }
    }

    fun startTokenLoginDefault(aActivity: QWActivity, aUser: LTUser) {
        loginWithToken(aActivity, aUser, false)
    }

    /**
     * 邮箱注册
     */
    fun joinWithEmail(aActivity: QWActivity, aName: String?, aPassword: String?, aEmail: String?) {
        request(aActivity, { mApi.register(it, aName, aPassword, aEmail, mDevice) }) { ret, res -> loggedIn(aActivity, ret, res) }
    }

    fun joinWithPhone(aActivity: QWActivity, aName: String, aPassword: String, aPhoneNumber: String, aPhoneCode: String) {
        request(aActivity, { mApi.newRegister(it, aName, aPassword, aPhoneNumber, aPhoneCode, mDevice) }) { ret, res -> loggedIn(aActivity, ret, res) }
    }

    fun fetchQuickAccount(aActivity: QWActivity, aCallback: JoinWithPhoneForm.QuickAccountCallback) {
        // Unlike the other requests, this one logs nobody in. ret and the activity are added to
        // res under arg.return and arg.activity, and the whole map goes to the callback whether
        // the call succeeded or failed.
        request(aActivity, { mApi.getQuickAccount(it) }) { ret, res ->
            res["arg.return"] = ret
            res["arg.activity"] = aActivity
            aCallback.onResult(res)
        }
    }

    fun loginWithFacebook(aActivity: QWActivity, aUserId: String?, aToken: String?) {
        request(aActivity, { mApi.facebookLogin(it, aUserId, aUserId, aToken) }) { ret, res -> loggedIn(aActivity, ret, res) }
    }
    //endregion

    //region <Bind>
    fun bindWithAccount(aActivity: QWActivity, aUid: String, aName: String, aPassword: String, aEmail: String) {
        request(aActivity, { mApi.bind(it, aUid, aName, aPassword, aEmail, mDevice) }) { ret, res -> bound(aActivity, aUid, ret, res) }
    }

    fun bindWithPhone(aActivity: QWActivity, aUid: String, aName: String, aPassword: String, aPhoneNumber: String, aPhoneCode: String) {
        request(aActivity, { mApi.newBind(it, aUid, aName, aPassword, aPhoneNumber, aPhoneCode, mDevice) }) { ret, res -> bound(aActivity, aUid, ret, res) }
    }

    fun bindWithGoogle(aActivity: QWActivity, aUid: String, aToken: String, aGoogleId: String?) {
        // On success, bindSuccess is reported before the returned user is logged in. On failure
        // the error is shown and bindFailure is reported.
        request(aActivity, { mApi.bindVisitor(it, aUid, aToken, aGoogleId) }) { ret, res ->
            if (0 == ret) {
                val user = userOf(res)
                SyteVo.getInstance().getBindDelegate()?.bindSuccess(user)
                onUserLoggedIn(aActivity, user)
            } else {
                showError(aActivity, ret, res)
                SyteVo.getInstance().getBindDelegate()?.bindFailure(errorOf(aActivity, ret, res))
            }
        }
    }

    private fun bound(aActivity: QWActivity, aUid: String, aRet: Int, aRes: MutableMap<String, Any>) {
        if (0 == aRet) {
            // Device and guest flag are carried over from the local entry for aUid, or default to
            // empty and false if it is not recorded. The response supplies ID, name, token,
            // facebook and google, modifiers starts at 0, and the as String casts throw if any of
            // those keys is absent.
            val old = getUserAt(indexOfUser(aUid))
            val user = LTUser(aRes["user.id"] as String, aRes["user.name"] as String, aRes["user.token"] as String,
                    old?.device ?: "", old?.isGuestAccount ?: false,
                    aRes["user.facebook"] as String, aRes["user.google"] as String, 0)
            SyteVo.getInstance().getBindDelegate()?.bindSuccess(user)
            onUserLoggedIn(aActivity, user)
        } else {
            showError(aActivity, aRet, aRes)
            SyteVo.getInstance().getBindDelegate()?.bindFailure(errorOf(aActivity, aRet, aRes))
        }
    }
    //endregion

    //region <Auth>
    /**
     * 初始化第三方授权并设置回调
     */
    fun startAuthFlow(aActivity: QWActivity?, aListener: AuthListener) {
        // Every registered auth gets the listener, but validateParams runs only on auths that are
        // not yet logged in. The same activity is passed under three argument keys.
        val syteVo = SyteVo.getInstance()
        val args = HashMap<String, Any?>()
        args["arg.fragment.activity"] = aActivity
        args["arg.activity"] = aActivity
        args["arg.context"] = aActivity
        for (id in syteVo.authIds) {
            val auth = syteVo.getAuth(id) ?: continue
            auth.addAuthListener(aListener)
            if (!auth.isLoggedIn()) {
                auth.validateParams(args)
            }
        }
    }

    fun startAuthFlowDefault(aActivity: QWActivity, aAuth: KHAuth) {
        startAuthByType(aActivity, aAuth, false)
    }

    /**
     * 第三方授权成功后登录平台
     * @param aAuto 自动登录流程中，失败时转为游客登录
     */
    fun startAuthByType(aActivity: QWActivity, aAuth: KHAuth, aAuto: Boolean = false) {
        // The value from getAccessToken selects the endpoint: "auth.facebook" uses facebookLogin,
        // and any other value uses googleLogin with only the user id.
        val type = aAuth.getAccessToken()
        val userId = aAuth.getUserId()
        val nickname = aAuth.getNickname()
        request(aActivity, {
            when (type) {
                "auth.facebook" -> mApi.facebookLogin(it, userId, userId, nickname)
                else -> mApi.googleLogin(it, userId)
            }
        }) { ret, res ->
            if (0 == ret) {
                onUserLoggedIn(aActivity, userOf(res))
            } else {
                showError(aActivity, ret, res)
                // In the automatic flow, a failed third-party login falls back to a guest login.
                if (aAuto) {
                    loginAsGuest(aActivity)
                }
            }
        }
    }

    /**
     * 启动第三方授权登录
     */
    fun authLoginWith(aActivity: QWActivity, aAuth: KHAuth?) {
        // With no auth, the automatic login form falls back to a guest login, and any other form
        // shows an internal error.
        if (aAuth == null) {
            if (aActivity.form is AutomaticLoginForm) {
                loginAsGuest(aActivity)
            } else {
                AppUtil.showErrorRes(aActivity, "mosdk_str_i_internal_error")
            }
            return
        }
        val args = HashMap<String, Any?>()
        args["arg.fragment.activity"] = aActivity
        args["arg.activity"] = aActivity
        args["arg.context"] = aActivity
        // Hands the activity to the auth under the same three keys that startAuthFlow uses.
        aAuth.updateInfo(args)
    }

    fun authLogin(aActivity: QWActivity, aAuthId: String?) {
        // If getAuth yields null, authLoginWith takes its no-auth branch.
        authLoginWith(aActivity, SyteVo.getInstance().getAuth(aAuthId))
    }
    //endregion

    //region <Payment>
    /**
     * 商品列表：平台商品及优惠价，再由计费通道查询
     */
    private fun requestProducts(aActivity: Activity?) {
        // Both API calls run on one worker thread. Products go into res, and discounts are stored
        // only when both getProducts and getPaypalPrices return 0. A failed price call is not
        // reported as an error; the products are still delivered, just without the discount event.
        val syteVo = SyteVo.getInstance()
        // The mOBillingType of every configured billing is sent with both requests.
        val channels = syteVo.getBillings().keys.map { it.mOBillingType }.toTypedArray()
        val locale = syteVo.locale
        call({
            val ret = mApi.getProducts(this, it, channels, locale, null, null)
            val discounts = HashMap<String, Any>()
            if (0 == ret && 0 == mApi.getPaypalPrices(this, discounts, channels, locale, null, null)) {
                it["discounts"] = discounts["products"]!!
            }
            ret
        }) { ret, res ->
            if (0 != ret) {
                syteVo.getTradeListener()?.requestProductsFailure(errorOf(mContext!!, ret, res))
                return@call
            }
            res["discounts"]?.let {
                val event = ParamBundle(syteVo, "event.platform.get.discountinfor.success")
                event.putArg("arg.discount.infor", it)
                syteVo.trigger(event)
            }
            @Suppress("UNCHECKED_CAST")
            val products = res["products"] as Array<BKProduct?>
            // When a gp billing exists, the products go to its queryProducts instead of straight
            // to the trade listener. Otherwise null entries are dropped and the rest are reported
            // as success.
            val billing = syteVo.getBilling(KHBillingType.gp)
            if (billing != null) {
                billing.queryProducts(aActivity, products)
            } else {
                syteVo.getTradeListener()?.requestProductsSuccess(products.filterNotNull().toTypedArray())
            }
        }
    }

    /**
     * 在平台下单，再由商品的计费通道支付
     */
    private fun purchase(aBundle: ParamBundle) {
        val syteVo = SyteVo.getInstance()
        val activity = aBundle.getArg("arg.activity") as Activity
        val product = aBundle.getArg("arg.product") as BKProduct
        // Looks for the billing type whose mOBillingType equals the product type. An unknown type
        // or an unconfigured billing fails at once with 300100, and no order is created.
        val billing = KHBillingType.values().firstOrNull { it.mOBillingType == product.type }?.let { syteVo.getBilling(it) }
        if (billing == null) {
            syteVo.getTradeListener()?.buyProductFailure(ZRError(300100, "Invalid product type"))
            return
        }
        // The order id starts empty, the user ID falls back to an empty string when nobody is
        // logged in, and missing extras become empty strings. Server and role must be Strings, or
        // the cast throws.
        val request = PayRequest("", currentUser?.ID ?: "", mDevice, mApi.appName,
                aBundle.getArg("arg.server") as String, aBundle.getArg("arg.role") as String, product,
                aBundle.getArg("arg.extra.1") as String? ?: "", aBundle.getArg("arg.extra.2") as String? ?: "", "")
        call({ mApi.createGooglePlayOrder(it, request) }) { ret, res ->
            if (0 == ret) {
                // mPayRequest is set only after the platform accepts the order, so consumeSuccess
                // can attach this product. A later accepted order replaces it.
                mPayRequest = request
                billing.pay(activity, request)
            } else {
                syteVo.getTradeListener()?.buyProductFailure(errorOf(activity, ret, res))
            }
        }
    }

    /**
     * 有支付资格的用户走第三方支付，否则走商店支付
     */
    private fun purchaseWithRecord(aBundle: ParamBundle) {
        val syteVo = SyteVo.getInstance()
        val uid = currentUser?.ID ?: ""
        // When the server reports hasRecord equal to 1, the pay-record flag is cleared and the
        // args are re-sent as event.platform.wyzf.start. A failed call or any other value re-sends
        // them as event.platform.purcharse, which accept routes to purchase.
        call({ mApi.checkQualification(it, mapOf("userid" to uid)) }) { ret, res ->
            val name: String
            if (0 == ret && 1 == res["hasRecord"]) {
                SdkPreferences.savePayRecordFlag(mContext!!, false, uid)
                name = "event.platform.wyzf.start"
            } else {
                name = "event.platform.purcharse"
            }
            val event = ParamBundle(syteVo, name)
            // Exactly these seven keys are copied; any other args in the original bundle are not
            // forwarded.
            for (key in arrayOf("arg.activity", "arg.product", "arg.product.number", "arg.server", "arg.role", "arg.extra.1", "arg.extra.2")) {
                event.putArg(key, aBundle.getArg(key))
            }
            syteVo.trigger(event)
        }
    }

    private fun showPaymentList(aBundle: ParamBundle) {
        // Wraps the single product in an array and copies arg.params, when given, into a new
        // HashMap.
        val activity = aBundle.getArg("arg.activity") as Activity
        val args = HashMap<String, Any>()
        args["arg.context"] = activity
        args["arg.product"] = arrayOf(aBundle.getArg("arg.product") as BKProduct)
        @Suppress("UNCHECKED_CAST")
        (aBundle.getArg("arg.params") as Map<String, String>?)?.let { args["arg.params"] = HashMap(it) }
        // Must be set before QWActivity.start, because onCreate2 reads it for CASE_PAYMENT_LIST.
        mPaymentArgs = args
        QWActivity.start(activity, CASE_PAYMENT_LIST)
    }
    //endregion

    //region <QZTradeDelegate>
    override fun requestProductsSuccess(aProducts: Array<BKProduct>) {
        SyteVo.getInstance().getTradeListener()?.requestProductsSuccess(aProducts)
    }

    override fun requestProductsFailure(aError: ZRError) {
        SyteVo.getInstance().getTradeListener()?.requestProductsFailure(aError)
    }

    /**
     * 商店购买成功：向平台确认订单，成功后消耗
     */
    override fun buyProductSuccess(aArgs: MutableMap<String, Any>) {
        // Confirms the store purchase with the platform. On 0 the gp billing's release is called;
        // otherwise the game gets buyProductFailure built from the purchase args.
        call({ mApi.handleGooglePlayCallback(aArgs) }) { ret, _ ->
            val syteVo = SyteVo.getInstance()
            if (0 == ret) {
                syteVo.getBilling(KHBillingType.gp)?.release()
            } else {
                syteVo.getTradeListener()?.buyProductFailure(errorOf(mContext!!, ret, aArgs))
            }
        }
    }

    override fun buyProductFailure(aError: ZRError) {
        SyteVo.getInstance().getTradeListener()?.buyProductFailure(aError)
    }

    /**
     * 消耗成功：通知游戏购买成功
     */
    override fun consumeSuccess(aArgs: Map<String, Any>) {
        // The product is attached only when arg.order equals the orderId of mPayRequest; otherwise
        // the game gets the args without arg.product. Working on a new HashMap leaves aArgs
        // untouched. billing.end is triggered after the game listener, with this plugin as the
        // sender.
        val syteVo = SyteVo.getInstance()
        val args = HashMap(aArgs)
        val request = mPayRequest
        if (request != null && request.orderId == aArgs["arg.order"]) {
            args["arg.product"] = request.product
        }
        syteVo.getTradeListener()?.buyProductSuccess(args)
        val event = ParamBundle(this, "event.platform.billing.end")
        event.putArg("arg.channel", args["arg.channel"])
        event.putArg("arg.order", args["arg.order"])
        event.putArg("arg.product", args["arg.product"])
        event.putArg("arg.context", mContext)
        syteVo.trigger(event)
    }

    override fun consumeFailure(aError: ZRError) {
        SyteVo.getInstance().getTradeListener()?.buyProductFailure(aError)
    }
    //endregion

    //region <Api>
    /**
     * 统计打点（hytracker）
     */
    fun callApi(aRes: MutableMap<String, Any>, aDotName: String?): Int {
        // Runs on the caller's thread, unlike call. Null values from reportDot are skipped because
        // aRes cannot hold null, and the return code is passed through unchanged.
        val res = HashMap<String, Any?>()
        val ret = mApi.reportDot(res, aDotName)
        for ((key, value) in res) {
            if (value != null) {
                aRes[key] = value
            }
        }
        return ret
    }

    private fun getServerStatus(aActivity: Activity?) {
        // Missing version or package names are sent as empty strings. A failed call reports
        // gameFlowHasError, status true reports gameFlowIsUnderControl, and anything else reports
        // gameFlowIsWithoutControl. The setup listener then gets success only for 0, and otherwise
        // a ZRError holding ret with an empty message.
        val params = HashMap<String, String>()
        params["userid"] = currentUser?.ID ?: ""
        params["locale"] = SyteVo.getInstance().getSetUpLanguage(mContext!!)
        params["verName"] = DeviceInfo.getInstance().version ?: ""
        params["packageName"] = DeviceInfo.getInstance().packageName ?: ""
        call({ mApi.checkQualificationUpdate(it, params) }) { ret, res ->
            val syteVo = SyteVo.getInstance()
            if (0 != ret) {
                syteVo.gameFlowHasError(aActivity)
            } else if (true == res["status"]) {
                syteVo.gameFlowIsUnderControl(aActivity)
            } else {
                syteVo.gameFlowIsWithoutControl(aActivity)
            }
            syteVo.getGoogleServerSetupListener()?.onGoogleServerSetup(0 == ret, if (0 == ret) null else ZRError(ret, ""))
        }
    }

    private fun sendPreRegistrationRewards(aPurchase: Any?) {
        // Role, server and user fall back to empty strings. The result is reported by triggering a
        // success or failure event that carries the original aPurchase back.
        val syteVo = SyteVo.getInstance()
        val params = HashMap<String, String>()
        params["role"] = syteVo.getmGameRole() ?: ""
        params["server"] = syteVo.getmGameServer() ?: ""
        params["locale"] = syteVo.getSetUpLanguage(mContext!!)
        params["userid"] = currentUser?.ID ?: ""
        call({ mApi.sendPreRegistrationRewards(it, params) }) { ret, _ ->
            val event = ParamBundle(syteVo, if (0 == ret) "mosdk_evetnt_send_google_pre_registration_rewards_success"
                    else "mosdk_evetnt_send_google_pre_registration_rewards_failed")
            event.putArg("aPurchase", aPurchase)
            syteVo.trigger(event)
        }
    }

    /**
     * 在工作线程调用接口，结果回到 UI 线程
     */
    private fun call(aApi: (MutableMap<String, Any>) -> Int, aResult: (Int, MutableMap<String, Any>) -> Unit) {
        // Starts a new thread for each call, with no queue or cancellation. The API function fills
        // res and returns a code, 0 meaning success, and both reach aResult on the main thread in
        // whatever order the threads finish.
        Thread {
            val res = HashMap<String, Any>()
            val ret = aApi(res)
            mHandler.post { aResult(ret, res) }
        }.start()
    }

    /**
     * 带加载动画的接口调用
     */
    private fun request(aActivity: QWActivity, aApi: (MutableMap<String, Any>) -> Int, aResult: (Int, MutableMap<String, Any>) -> Unit) {
        // Loading is hidden on the main thread before aResult runs, so aResult is free to show
        // another form or an error.
        aActivity.showLoading("")
        call(aApi) { ret, res ->
            QWActivity.hideLoading()
            aResult(ret, res)
        }
    }

    private fun loggedIn(aActivity: QWActivity, aRet: Int, aRes: MutableMap<String, Any>) {
        // Shared by the account, email, phone and Facebook logins. Success records the user as
        // current; failure only shows the error and does not dismiss the activity.
        if (0 == aRet) {
            onUserLoggedIn(aActivity, userOf(aRes))
        } else {
            showError(aActivity, aRet, aRes)
        }
    }

    private fun userOf(aRes: Map<String, Any>): LTUser {
        // Builds a five-field LTUser from the response. Absent keys become null, but a value of
        // another type makes the cast throw.
        return LTUser(aRes["user.id"] as String?, aRes["user.name"] as String?, aRes["arg.user.bindaccount"] as String?,
                aRes["arg.user.bind.third.account.type"] as String?, aRes["user.token"] as String?)
    }

    private fun errorOf(aContext: Context, aRet: Int, aRes: Map<String, Any>): ZRError {
        // For 500200 the message is looked up from the Int under "code" in aRes. For any other
        // ret, ret itself is looked up.
        return ZRError(aRet, AppUtil.getServerErrorMessage(aContext, if (500200 == aRet) aRes["code"] as Int else aRet))
    }

    private fun showError(aActivity: QWActivity, aRet: Int, aRes: Map<String, Any>) {
        // Known codes map to string resources, and 500200 shows the server's code. Afterwards, the
        // send buttons on whichever login, join or bind form exists are enabled again.
        when (aRet) {
            100100 -> AppUtil.showErrorRes(aActivity, "mosdk_str_i_network_error")
            100101 -> AppUtil.showErrorRes(aActivity, "mosdk_str_i_data_error")
            100103 -> AppUtil.showErrorRes(aActivity, "mosdk_str_i_args_error")
            500200 -> AppUtil.showErrorCode(aActivity, aRes["code"] as Int)
            else -> AppUtil.showErrorRes(aActivity, "mosdk_str_i_unknown_error")
        }
        aActivity.loginForm?.setAllBtnSendersEnable()
        aActivity.joinForm?.setAllBtnSendersEnable()
        aActivity.bindForm?.setAllBtnSendersEnable()
    }
    //endregion

    companion object {
        /**
         * Case ids passed to QWActivity.start and matched in onCreate2.
         */
        private const val CASE_LOGIN = "case.platform.login"
        private const val CASE_AUTOMATIC_LOGIN = "case.platform.automatic.login"
        private const val CASE_UC = "case.platform.uc"
        private const val CASE_PAYMENT_LIST = "case.platform.paymentlist"
        /**
         * Returned by both getMaxAccounts methods.
         */
        private const val MAX_ACCOUNTS = 5

        internal var instance: Plugin? = null

        @JvmStatic
        fun getInstance(): Plugin? {
            return instance
        }

        fun getMaxAccounts(): Int = MAX_ACCOUNTS
    }
}
