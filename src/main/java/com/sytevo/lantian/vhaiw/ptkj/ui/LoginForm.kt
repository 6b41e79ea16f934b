/*
 * Builds and drives the account sign-in screen. The constructor inflates the layout, wires every
 * button and chooses between two views: the quick-login view for a remembered user, and the
 * account/password form. The flag loginEditViewVisible records which view is showing, and the
 * login button uses it to pick a path. currentUser holds the remembered user that token login and
 * binding act on. The users list calls back through selectItem and deletedItem to switch users.
 * Third-party auth results come back through the AuthListener methods, and most actual login work
 * is handed to Plugin.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytevo.lantian.vhaiw.AuthListener
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHAuth
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.AppUtil

/**
 * <pre> 帐号登录的表单 </pre>
 */
class LoginForm : BaseForm, YQConstants, AuthListener, UsersAdapter.UserSelectListener {
    private lateinit var mLoggedUsersLayout: RelativeLayout
    private lateinit var bindButton: Button

    private lateinit var usersListView: ListView
    private lateinit var listviewFooter: RelativeLayout
    private lateinit var listViewAdapter: UsersAdapter

    private lateinit var mAccountEditTextLayout: RelativeLayout
    private lateinit var mPassWordEditTextLayout: RelativeLayout

    private lateinit var mETUser: EditText
    private lateinit var mEtUserShowLoggedUsers: ImageView
    private lateinit var mETPwd: EditText
    /**
     * True while the account/password form is showing, false while the quick-login view is
     * showing. The constructor, selectItem and updateLoggedUserUI set it, and the login button
     * click reads it to choose between account login and token login.
     */
    private var loginEditViewVisible: Boolean = false

    /**
     * The remembered user shown in the quick-login view, used for token login and binding.
     * initLoggedUsersUI, selectItem and updateLoggedUserUI assign it, and it is null when the
     * plugin has no user at index 0.
     */
    private var currentUser: LTUser? = null
    private lateinit var loginButton: Button
    private lateinit var facebookButton: Button
    private lateinit var googleButton: Button
    private lateinit var guestButton: Button

    // 构造
    constructor(aActivity: QWActivity, aArgs: HashMap<String, Any>)
            : super(aActivity) {
        window.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_login_layout)
        // canBack is read only once here, so the back button's visibility is fixed for the life of
        // this form, while onBackPressed checks canBack again on each press.
        val canBack = aActivity.canBack()
        // Registers this form as the listener on the configured auths before any view is wired, so
        // later auth results reach the authLogin* callbacks below.
        initAuths(aActivity, this)

        var button: ImageButton = findViewById(AppUtil.getViewId(context, "mosdk_id_back"))
        button.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
        button.setVisibility(if (canBack) View.VISIBLE else View.INVISIBLE)
        button.setOnClickListener { _ -> onBackPressed() }

        button = findViewById(AppUtil.getViewId(context, "mosdk_id_close"))
        button.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_close"))
        button.setVisibility(View.VISIBLE)
        button.setOnClickListener { _ -> onClose() }

        val wan = SyteVo.getInstance()

        val packageName = context.getPackageName()
        KHLog.info("LoginForm.<ApplicationInit>: package - $packageName")

        val plugin = Plugin.getInstance()

// 帐号登录界面及快速登录界面。
        mLoggedUsersLayout = findViewById(R.id.mosdk_login_form_logined_user_bg)

// 切换登录账号界面，绑定当前帐号按钮。
        bindButton = findViewById(R.id.mosdk_login_form_logined_user_item_bind_morlia_account_btn)
        bindButton.setOnClickListener {_ -> bindMorliaAccount() }

        usersListView = findViewById(R.id.mosdk_login_form_logined_users_list_view)// 已登录用户记录
        // The footer is inflated without a parent and attached to the list only through
        // addFooterView below, so it scrolls as the last row of the users list.
        listviewFooter = LayoutInflater.from(context).inflate(R.layout.mosdk_login_form_logged_users_listview_footer_layout, null) as RelativeLayout
        listViewAdapter = UsersAdapter(usersListView, this, context)
        usersListView.adapter = listViewAdapter as ListAdapter?

        usersListView.addFooterView(listviewFooter)

        val usersToggleImage: ImageView = findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview)// 显示已登录用户记录按钮
        // Toggles the users list and swaps the arrow icon to match. bringToFront keeps the list
        // drawn above the sibling layouts it overlaps.
        usersToggleImage.setOnClickListener { _ ->
            if (usersListView.getVisibility() == View.VISIBLE) {
                usersListView.setVisibility(View.GONE)
                usersToggleImage.setImageBitmap(ImageLoader.getBitmap(activity, "mosdk_login_form_show_logged_users"))
            } else {
                usersListView.setVisibility(View.VISIBLE)
                usersListView.bringToFront()
                usersToggleImage.setImageBitmap(ImageLoader.getBitmap(activity, "mosdk_login_form_hide_logged_users"))
            }
        }

// 底部－添加新帐号按钮
        var btn = listviewFooter.findViewById<Button>(R.id.mosdk_login_form_logged_users_listview_footer_btn)
        // This listener touches mAccountEditTextLayout and mEtUserShowLoggedUsers, which are
        // assigned further down the constructor. It is safe only because a click cannot happen
        // until construction has finished.
        btn.setOnClickListener {
            val plugin = Plugin.getInstance()
            val count = plugin!!.getUserCount() //得到有多少个用户，如果大于5 就提示
            // The comparison is strictly greater than. If getMaxAccounts returns 5, a count of 5
            // still opens the form and only a count of 6 shows the limit message.
            if (count > plugin.getMaxAccounts()) {
                AppUtil.showInfo(context, AppUtil.getStringRes(context, "mosdk_str_i_acc_num_limit"));
            } else {
                mLoggedUsersLayout.setVisibility(View.GONE)
                usersListView.setVisibility(View.GONE)
                bindButton.setVisibility(View.GONE)

                mAccountEditTextLayout.setVisibility(View.VISIBLE)
                mAccountEditTextLayout.bringToFront()

                mPassWordEditTextLayout.setVisibility(View.VISIBLE)
                mPassWordEditTextLayout.bringToFront()

                loginEditViewVisible = true
                mEtUserShowLoggedUsers.setVisibility(View.VISIBLE)
                mEtUserShowLoggedUsers.setImageBitmap(ImageLoader.getBitmap(activity, "mosdk_login_form_show_logged_users"))
            }
        }

// 账号／密码登录
        mAccountEditTextLayout = findViewById(R.id.mosdk_et_user_bg)
        mPassWordEditTextLayout = findViewById(R.id.mosdk_et_pwd_bg)
        var userCount = plugin!!.getUserCount()
        mETUser = findViewById(AppUtil.getViewId(context, "mosdk_et_user"))
        mEtUserShowLoggedUsers = findViewById(R.id.mosdk_login_form_et_user_show_users_list_imageview)
        // With no remembered users there is nothing to list, so the toggle is INVISIBLE. It still
        // keeps its layout space.
        mEtUserShowLoggedUsers.setVisibility(if (userCount == 0) View.INVISIBLE else View.VISIBLE)
        mEtUserShowLoggedUsers.setOnClickListener { _ ->
            if (usersListView.getVisibility() == View.VISIBLE) {
                usersListView.setVisibility(View.GONE)
                mEtUserShowLoggedUsers.setImageBitmap(ImageLoader.getBitmap(activity, "mosdk_login_form_show_logged_users"))
            } else {
                usersListView.setVisibility(View.VISIBLE)
                usersListView.bringToFront()
                mEtUserShowLoggedUsers.setImageBitmap(ImageLoader.getBitmap(activity, "mosdk_login_form_hide_logged_users"))
            }
        }
        mETPwd = findViewById(AppUtil.getViewId(context, "mosdk_et_pwd"))
        mETPwd.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // Setting the password variation can switch the field to a monospace typeface, so the
        // default typeface is applied again after each change to the password input type.
        mETPwd.setTypeface(Typeface.DEFAULT)
        var imageButton: ImageButton = findViewById(R.id.mosdk_et_pwd_imge_pw_visibility)
        imageButton.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_login_form_hide_password"))
        imageButton.setOnClickListener {_ ->
            if (InputType.TYPE_CLASS_TEXT != mETPwd.getInputType()) {
                mETPwd.setInputType(InputType.TYPE_CLASS_TEXT)
                imageButton.setImageBitmap(ImageLoader.getBitmap(activity, "mosdk_login_form_show_password"))
            } else {
                mETPwd.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                mETPwd.setTypeface(Typeface.DEFAULT)
                imageButton.setImageBitmap(ImageLoader.getBitmap(activity, "mosdk_login_form_hide_password"))
            }
        }

        val name: Any? = aArgs.get("arg.user.name")
        // Picks the starting view. With remembered users and no "arg.user.name" passed in, the
        // quick-login view is shown. Otherwise the form is shown, for example when a caller passes
        // a name to prefill or when getUserCount is 0.
        if (userCount != 0 && name == null) { // 登录账号界面
            loginEditViewVisible = false
            initLoggedUsersUI()
        } else { // 用户～密码登录界面
            loginEditViewVisible = true
            initLoginUI(aArgs)
        }

// 注册按钮
        btn = findViewById(AppUtil.getViewId(context, "mosdk_id_join"))
        btn.setOnClickListener { _ ->
            onJoin()
            SyteVo.getInstance().sendCustomEventStatistics("signup")
        }

// 登录按钮
        btn = findViewById(AppUtil.getViewId(context, "mosdk_id_login"))
        btn.setEnabled(true)
        btn.setOnClickListener { _ ->
            if (loginEditViewVisible) { // 帐号登录
                morliaAccountLogin(context)
            } else { // 快速登录
                // In quick-login mode a missing currentUser only logs an error, so the click does
                // nothing visible.
                if (null == currentUser) {
                    KHLog.error("mosdk: tokenLogin currentUser == null");
                } else {
                    val plugin = Plugin.getInstance()
                    plugin!!.startTokenLoginDefault(activity, currentUser!!);
                }

            }
        }
        loginButton = btn

// Facebook登录按钮
        btn = findViewById(R.id.mosdk_id_facebook_login_btn)
        btn.setEnabled(true)
        btn.setOnClickListener {
            loginWithFacebook(aActivity);
            SyteVo.getInstance().sendCustomEventStatistics("fblogin")
        }
        facebookButton = btn

// Google登录按钮
        var onClickListener = View.OnClickListener { _ ->
            loginWithGoogle(aActivity);
            SyteVo.getInstance().sendCustomEventStatistics("gplogin")
        }
        findViewById<RelativeLayout>(R.id.mosdk_id_google_login_btn_bg).setOnClickListener(onClickListener)
        btn = findViewById(R.id.mosdk_id_google_login_btn)
        btn.setEnabled(true)
        btn.setOnClickListener(onClickListener)
        googleButton = btn

// 试玩登录按钮
        btn = findViewById(AppUtil.getViewId(context, "mosdk_id_guest"))
        btn.setEnabled(true)
        btn.setOnClickListener { _ ->
            onGuest()
            SyteVo.getInstance().sendCustomEventStatistics("guestlogin")
        }
        guestButton = btn

        btn = findViewById(R.id.mosdk_id_find_password_btn)
        btn.setOnClickListener { _ -> findPassword() }
        val useridLogin = wan.getValue("mosdk_login_page_find_pw_btn_visible")
        // The find-password button is hidden only when the config value is exactly "N". A missing
        // value or any other value leaves it visible.
        if (useridLogin!=null && "N".equals(useridLogin)) {
            btn.setVisibility(View.INVISIBLE)
        } else {
            btn.setVisibility(View.VISIBLE)
        }

        wan.sendCustomEventStatistics("login SDK")
    }

    override fun onStop() {
        super.onStop()
        KHLog.info("LoginForm.onStop")
    }

    /**
     * Adds listener to every auth id from getAuthIds, stopping at the first one that is not logged
     * in and whose validateParams rejects args. Auths later in the list then get no listener. A
     * null listener or null id list does nothing, and getAuth returning null for an id throws.
     */
    fun initAuths(activity: QWActivity, listener: AuthListener?) {
        if (null == listener) {
            return
        }

        val wan = SyteVo.getInstance()
        val ids = wan.getAuthIds()
        if (null != ids) {
            // The same activity is stored under three keys so each auth can look up whichever form
            // of it validateParams expects.
            val args = HashMap<String, Any>()
            args.put("arg.fragment.activity", activity)
            args.put("arg.activity", activity)
            args.put("arg.context", activity as Context)

            for (id in ids) {
                KHLog.info("mosdk:getAuth: $id");
                val auth = wan.getAuth(id)!!
                auth.addAuthListener(listener)
                if (auth.isLoggedIn()) {
                } else {
                    if (auth.validateParams(args)) {
                    } else {
                        break
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        if (!activity.canBack()) {
            return
        }

        activity.back()
    }

    /**
     * Any auth that reports success hands control to the plugin's default auth flow with that
     * auth. A null aAuth throws here.
     */
    override fun authLoginSuccess(aAuth: KHAuth?) {
        val plugin = Plugin.getInstance()
        plugin!!.startAuthFlowDefault(activity, aAuth!!)
    }

    override fun authLoginFailure(aAuth: KHAuth?, aError: ZRError?) {
        var accessToken: String ?= aAuth!!.getAccessToken()
        // A statistic is sent only when getAccessToken returns exactly one of the two auth ids.
        // Any other value, or null, sends nothing.
        if (accessToken != null) when (accessToken) {
            "auth.facebook" ->
                SyteVo.getInstance().sendCustomEventStatistics("fbloginfail")
            "auth.google" ->
                SyteVo.getInstance().sendCustomEventStatistics("gploginfail")
        }
    }

    /**
     * A cancellation sends the same "fbloginfail" and "gploginfail" events as a failure, so the
     * statistics do not tell the two apart.
     */
    override fun authLoginCancelled(aAuth: KHAuth?) {
        var accessToken: String ?= aAuth!!.getAccessToken()
        if (accessToken != null) when (accessToken) {
            "auth.facebook" ->
                SyteVo.getInstance().sendCustomEventStatistics("fbloginfail")
            "auth.google" ->
                SyteVo.getInstance().sendCustomEventStatistics("gploginfail")
        }
    }

    /**
     * A logout success goes into the same startAuthFlowDefault call as a login success.
     */
    override fun authLogoutSuccess(aAuth: KHAuth?) {
        KHLog.info("authLoginSuccess: " + aAuth!!.getUserId())
        val plugin = Plugin.getInstance()
        plugin!!.startAuthFlowDefault(activity, aAuth)
    }

    override fun authLogoutFailure(aAuth: KHAuth?, aError: ZRError?) {
    }

// 关闭
    private fun onClose() {
        // The screen is dismissed first, and then the plugin is told the login was cancelled.
        activity.dismiss()

        val plugin = Plugin.getInstance()
        plugin!!.cancelLogin()

    }

    private fun onJoin() {
        activity.state(JoinWithPhoneForm::class.java, true)
    }

    /**
     * aPassword arrives already hashed by morliaAccountLogin. Without a loginListener on SyteVo
     * the request is dropped after a log line.
     */
    private fun login(aName: String, aPassword: String) {
        if (SyteVo.getInstance().loginListener == null) {
            KHLog.info("LoginForm.login: invalid listener")
            return
        }

        val plugin = Plugin.getInstance()
        plugin!!.loginWithAccount(activity, aName, aPassword)
    }

    /**
     * Same guard as login: guest login is skipped when SyteVo has no loginListener.
     */
    private fun onGuest() {
        if (SyteVo.getInstance().loginListener == null) {
            KHLog.info("LoginForm.guestLogin: invalid listener")
            return
        }

        val plugin = Plugin.getInstance()
        plugin!!.loginAsGuest(activity)
    }

    //// 当前是用户登录的界面
    private fun initLoginUI(aArgs: HashMap<String, Any>) {
        val name: Any? = aArgs.get("arg.user.name")
        // Only a String value counts as a name, so a missing or non-String argument gives an empty
        // name and leaves the user field untouched.
        val nameS = if (name != null && name is String) name else ""

        mLoggedUsersLayout.setVisibility(View.INVISIBLE)

        mAccountEditTextLayout.setVisibility(View.VISIBLE)
        mAccountEditTextLayout.bringToFront()
        mPassWordEditTextLayout.setVisibility(View.VISIBLE)
        mPassWordEditTextLayout.bringToFront()
        bindButton.setVisibility(View.GONE)

        val etUser: EditText = findViewById(AppUtil.getViewId(context, "mosdk_et_user"))
        if (0 != nameS.length) {
            etUser.setText(nameS)
        }
    }

    // 当前是用户登录过的界面
    private fun initLoggedUsersUI() {
        mAccountEditTextLayout.setVisibility(View.INVISIBLE)
        mPassWordEditTextLayout.setVisibility(View.INVISIBLE)
        mLoggedUsersLayout.setVisibility(View.VISIBLE)
        mLoggedUsersLayout.bringToFront()
        usersListView.setVisibility(View.GONE)

        val plugin = Plugin.getInstance()!!
        val user = plugin.getUserAt(0)
        currentUser = user
        bindButton.visibility = if (user != null && user.isThirdAccount() && !user.isThirdAccountBounded()) View.VISIBLE else View.GONE

        val img = mLoggedUsersLayout.findViewById<ImageView>(R.id.mosdk_login_form_logined_user_item_tip_image)
        // This bitmap is overwritten in every branch except a quick account that is neither
        // Facebook-bound nor Google, which keeps the Facebook tip image.
        img.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_login_form_facebook_tip"));
        if (user!!.isGuestAccount()) {
            img.setImageDrawable(AppUtil.getDrawableRes(context, "mosdk_login_form_logged_user_avatar"));
        } else if (user.isQuickAccount()) {
            if (user.isFacebookBound()) {
                img.setImageDrawable(AppUtil.getDrawableRes(context, "mosdk_login_form_facebook_tip"));
            } else if (user.isGoogleAccount()) {
                img.setImageDrawable(AppUtil.getDrawableRes(context, "mosdk_login_form_google_tip"));
            }
        } else {
            img.setImageDrawable(AppUtil.getDrawableRes(context, "mosdk_login_form_logged_user_avatar"));
        }

        val textview = mLoggedUsersLayout.findViewById<TextView>(R.id.mosdk_login_form_logined_user_item_account_textview)
        textview.setText(AppUtil.getAccountDisplayName(context, user))
        textview.setOnClickListener {
            // The click reads currentUser at the time it happens, not the user captured above, so
            // a user picked later through selectItem is the one that logs in.
            if (1 > plugin.getUserCount()) {
                return@setOnClickListener
            }

            if (null == currentUser) {
                return@setOnClickListener
            }

            plugin.startTokenLoginDefault(activity, currentUser!!)
        }
    }

    /**
     * Refreshes the quick-login view from currentUser: avatar, display name and bind button. It
     * then closes the users list and resets its toggle icon. Unlike initLoggedUsersUI, a quick
     * account with neither binding keeps whatever image was set before.
     */
    private fun changeUserAccount() {
        if (null === currentUser) {

            return
        }

        val img = findViewById<ImageView>(R.id.mosdk_login_form_logined_user_item_tip_image)
        if (currentUser!!.isGuestAccount()) {
            img.setImageDrawable(
                AppUtil.getDrawableRes(
                    context,
                    "mosdk_login_form_logged_user_avatar"
                )
            )
        } else if (currentUser!!.isQuickAccount()) {
            if (currentUser!!.isFacebookBound()) {
                img.setImageDrawable(
                    AppUtil.getDrawableRes(
                        context,
                        "mosdk_login_form_facebook_tip"
                    )
                )
            } else if (currentUser!!.isGoogleAccount()) {
                img.setImageDrawable(AppUtil.getDrawableRes(context, "mosdk_login_form_google_tip"))
            }
        } else {
            img.setImageDrawable(
                AppUtil.getDrawableRes(context, "mosdk_login_form_logged_user_avatar")
            )
        }

        val textview =
            findViewById<TextView>(R.id.mosdk_login_form_logined_user_item_account_textview)
        textview.setText(AppUtil.getAccountDisplayName(context, currentUser))
        bindButton.visibility = if ((currentUser != null) && currentUser!!.isThirdAccount()
            && !currentUser!!.isThirdAccountBounded()
        ) View.VISIBLE else View.GONE

        usersListView.visibility = View.GONE
        val img1 = findViewById<ImageView>(R.id.mosdk_login_form_logined_user_show_users_list_imageview)
        img1.setImageBitmap(
            ImageLoader.getBitmap(
                context,
                "mosdk_login_form_show_logged_users"
            )
        )
    }


    // 账号密码登录
    private fun morliaAccountLogin(aContext: Context) {
        val etUser = mETUser
        val etPwd = mETPwd

//EditText ('\n', '\t', and ' ')
        val value = etUser.getText().toString()
        var len = value.length
        var st = 0
        var off = 0
        // Trims both ends by dropping characters at or below a space. For "  ab " the loop moves
        // off to 2 while st is 0, then st becomes 1 and len shrinks from 5 to 4, so subSequence(2,
        // 4) gives "ab".
        while (off <= len - 1) {
            val c = value.get(if (st == 0) off else len - 1)
            val match = c <= ' '
            if (st == 0) {
                if (!match) {
                    st = 1
                } else {
                    off++
                }
            } else if (match) {
                len--
            } else {
                break
            }
        }
        val userName = value.subSequence(off, len).toString()
        var userPwd = etPwd.getText().toString()
        if (0 == userName.length) {
            etUser.requestFocus()
            AppUtil.showInfoRes(aContext, "mosdk_str_i_acc_empty")
            return
        }

        if (!AppUtil.isAlphanumeric(userName)) {
            etUser.requestFocus()
            AppUtil.showInfoRes(aContext, "mosdk_str_i_invalid_acc")
            return
        }

        if (0 == userPwd.length) {
            etPwd.requestFocus()
            AppUtil.showInfoRes(aContext, "mosdk_str_i_pwd_empty")
            return
        }

        // Only the md5 result goes to login, never the typed password. The digest check rejects
        // anything AppUtil.md5 returns that is not in digest form.
        userPwd = AppUtil.md5(userPwd)
        if (!AppUtil.isMd5Digest(userPwd)) {
            AppUtil.showInfoRes(aContext, "mosdk_str_i_acc_or_pwd_error")
            return
        }

        login(userName, userPwd)
    }

    // Facebook登录
    private fun loginWithFacebook(aActivity: QWActivity) {
        val wan = SyteVo.getInstance()
        val auth = wan.getAuth("auth.facebook")

        val plugin = Plugin.getInstance()
        plugin!!.authLoginWith(aActivity, auth)
    }

    // Google登录
    private fun loginWithGoogle(aActivity: QWActivity) {
        val wan = SyteVo.getInstance()
        val auth = wan.getAuth("auth.google")

        val plugin = Plugin.getInstance()
        plugin!!.authLoginWith(aActivity, auth)
    }

    // 找密码
    private fun findPassword() {
        activity.state(DLVerificationPhoneForm::class.java, true)
    }

    // 绑定真实帐号
    private fun bindMorliaAccount() {
        // Binding applies only to a current third-party account, and that user is passed to the
        // bind form under "arg.user".
        if (currentUser == null)
            return;

        if (!currentUser!!.isThirdAccount()) {
            return;
        }

        var map = HashMap<String, Any>().apply {
            put("arg.user", currentUser!!)
        }
        activity.state(BindWithPhoneForm::class.java, map, true)
    }

    /**
     * When the deleted user is the one shown, the quick-login view is rebuilt from index 0 and may
     * fall back to the form if no users remain. Otherwise only the toggle icon is reset. A null
     * deletedUser throws.
     */
    override fun deletedItem(item: Int, deletedUser: LTUser?) {
        if (currentUser?.id == deletedUser!!.id) {
            updateLoggedUserUI()
        } else {
            val usersToggleImage: ImageView =
                findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview)
            usersToggleImage.setImageBitmap(
                ImageLoader.getBitmap(
                    activity,
                    "mosdk_login_form_show_logged_users"
                )
            )
        }
    }

    /**
     * Remembers the chosen user with the plugin and refreshes the adapter so the list reflects
     * that choice. It then makes the user current, switches from the form to the quick-login view
     * if needed, and redraws that view through changeUserAccount.
     */
    override fun selectItem(item: Int, selectUser: LTUser?) {
        val plugin = Plugin.getInstance()
        plugin!!.rememberUser(context, selectUser)
        listViewAdapter.notifyDataSetChanged()
        usersListView.visibility = View.GONE

        currentUser = selectUser;
        if (loginEditViewVisible) { // switch to logged user view
            mLoggedUsersLayout.visibility = View.VISIBLE
            mLoggedUsersLayout.bringToFront()
            mAccountEditTextLayout.visibility = View.INVISIBLE
            mPassWordEditTextLayout.visibility = View.INVISIBLE
            mEtUserShowLoggedUsers.visibility = View.INVISIBLE

            loginEditViewVisible = false

        }

        changeUserAccount();
    }

    /**
     * Reselects the user at index 0. If there is none, it shows the account/password form and sets
     * the flag to true. If there is one, it shows the quick-login view, sets the flag to false and
     * redraws through changeUserAccount.
     */
    private fun updateLoggedUserUI() {
        val plugin = Plugin.getInstance()
        val user = plugin!!.getUserAt(0)
        currentUser = user
        if (null == user) {
            mLoggedUsersLayout.setVisibility(View.INVISIBLE)

            mPassWordEditTextLayout.setVisibility(View.VISIBLE)
            mAccountEditTextLayout.setVisibility(View.VISIBLE)
            mPassWordEditTextLayout.bringToFront()
            mAccountEditTextLayout.bringToFront()

            bindButton.setVisibility(View.GONE)
            loginEditViewVisible = true
        } else {
            mPassWordEditTextLayout.setVisibility(View.INVISIBLE)
            mAccountEditTextLayout.setVisibility(View.INVISIBLE)
            mLoggedUsersLayout.setVisibility(View.VISIBLE)
            mLoggedUsersLayout.bringToFront()
            loginEditViewVisible = false

            changeUserAccount()
        }
    }

    /**
     * Re-enables the four login buttons, which the constructor also leaves enabled. Nothing in
     * this form disables them.
     */
    fun setAllBtnSendersEnable() {
        guestButton.setEnabled(true)
        facebookButton.setEnabled(true)
        googleButton.setEnabled(true)
        loginButton.setEnabled(true)
    }
}
