/*
 * Connects the game SDK's share interface to the Facebook SDK for link shares, photo shares,
 * game-request invites and several in-game views. Each share or invite first calls setupDialogs,
 * which rebuilds the CallbackManager and both dialogs. Outcomes then come back through
 * shareCallback, inviteCallback or the login callback, and those report to the global share
 * delegate and to the optional event listener. Activity results have to be forwarded through
 * onActivityResult2 or handleActivityResult, or none of these callbacks fire. The show methods
 * store the users, register this object with QWActivity and start it with a case string, and
 * onCreate2 later turns that case into a form.
 */
package com.sytevo.lantian.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.gamingservices.GameRequestDialog
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.ShareApi
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.sytevo.lantian.vhaiw.DLActivityDialog
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.MKShare
import com.sytevo.lantian.vhaiw.MKShareDelegate
import com.sytevo.lantian.vhaiw.TQGameUser
import com.sytevo.lantian.vhaiw.activitymode.ActivityMode1
import com.sytevo.lantian.vhaiw.ui.QWActivity

class Share : MKShare, QWActivity.ActivityListener {
    /**
     * Set by init from the "arg.context" entry of its parameter map.
     */
    private var appContext: Context? = null
    /**
     * Activity from the latest share call; resumePendingAction needs it to replay a photo share.
     */
    private var activity: Activity? = null
    /**
     * Results of ShareDialog.canShow, recomputed on each setupDialogs call; they decide whether
     * shareLink and sharePhoto use the dialog or fall back to ShareApi.
     */
    private var canShowLinkShare: Boolean = false
    private var canShowPhotoShare: Boolean = false
    /**
     * Replaced on every setupDialogs call, so only the newest manager, and the callbacks
     * registered on it, receives activity results.
     */
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null
    private var gameRequestDialog: GameRequestDialog? = null
    private var shareDelegate: MKShareDelegate? = null
    /**
     * Optional second receiver of share and invite outcomes; every call on it is null-safe, unlike
     * the calls on shareDelegate.
     */
    private var eventListener: FacebookShareCallback? = null
    /**
     * Form placed by onCreate2 for the SNS view case; while it is non-null, checkSnsView reports
     * the view as open.
     */
    private var snsViewForm: SnsViewForm? = null
    /**
     * The two users below are stored by the show methods and handed to the form that onCreate2
     * creates, which asserts both are non-null.
     */
    private var user: LTUser? = null
    private var gameUser: TQGameUser? = null
    /**
     * Arguments of the latest share (or non-null invite); shareLink, sharePhoto and sendInvite
     * read their keys from here, including when they are replayed after login.
     */
    private var shareArgs: Bundle = Bundle()
    /**
     * Deferred operation waiting for a successful login; resumePendingAction resets it to NONE
     * before replaying it.
     */
    private var pendingAction: PendingAction = PendingAction.NONE

    internal enum class PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        INVITE
    }

    /**
     * Succeeds only when the map has a Context under "arg.context". A null map, or a missing or
     * non-Context value, returns false and leaves appContext unchanged.
     */
    override fun init(aParams: Map<String, Any?>?): Boolean {
        if (aParams == null) {
            return false
        }

        val context = aParams["arg.context"]
        if (context != null && context is Context) {
            appContext = context
        } else {
            KHLog.error("facebook Share: Invalid context")
            return false
        }

        return true
    }

    /**
     * Receives outcomes from both ShareDialog and ShareApi and reports them first to the share
     * delegate, which is asserted non-null and so depends on setupDialogs having stored one, then
     * to the optional event listener.
     */
    private val shareCallback: FacebookCallback<Sharer.Result> = object : FacebookCallback<Sharer.Result> {
        override fun onSuccess(result: Sharer.Result) {
            KHLog.info("HelloFacebook===Success!" + result.postId)
            shareDelegate!!.onShareSuccess()
            eventListener?.onShareSuccess()
        }

        override fun onCancel() {
            KHLog.info("HelloFacebook=====Canceled")
            shareDelegate!!.onShareCancel()
            eventListener?.onShareCancel()

        }

        override fun onError(error: FacebookException) {
            val errorMsg = String.format("Error: %s", error.toString())
            KHLog.info("HelloFacebook====$errorMsg")
            shareDelegate!!.onShareError()
            eventListener?.onShareError()
        }
    }

    /**
     * Invite outcomes go only to the optional event listener; the share delegate is not told. On
     * success the listener gets the recipient list from the result.
     */
    private var inviteCallback: FacebookCallback<GameRequestDialog.Result> =
        object : FacebookCallback<GameRequestDialog.Result> {
            override fun onSuccess(result: GameRequestDialog.Result) {
                KHLog.info("GameRequestDialog=============onSuccess====!" + result.toString() + result.getRequestRecipients())
                eventListener?.onInviteSuccess(result.getRequestRecipients())
            }

            override fun onCancel() {
                KHLog.info("GameRequestDialog=============onCancel====!")
                eventListener?.onInviteCancel()
            }

            override fun onError(facebookException: FacebookException) {
                KHLog.info("GameRequestDialog=============onError====!$facebookException")
                eventListener?.onInviteError(facebookException)
            }
        }

    /**
     * Must run before any dialog is shown. Without a global share delegate it returns before
     * creating anything, leaving the manager and both dialogs from the previous call in place.
     * Otherwise it registers a fresh login callback and new share and game-request dialogs on a
     * new manager.
     */
    fun setupDialogs(activity: Activity?) {
        shareDelegate = SyteVo.getInstance().getShareListener()
        if (shareDelegate == null) {
            KHLog.error("Morlia.facebook share: invalid share listener")
            return
        }

        callbackManager = CallbackManager.Factory.create()

        // Login success replays any waiting action; cancel or error report to the share delegate.
        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    resumePendingAction()
                }

                override fun onCancel() {
                    // A cancelled login drops the waiting action, so a later login does not replay
                    // it.
                    if (pendingAction != PendingAction.NONE) {
                        pendingAction = PendingAction.NONE
                    }
                    shareDelegate!!.onShareCancel()
                }

                override fun onError(exception: FacebookException) {
                    // Only authorization failures drop the waiting action; after other errors it
                    // is kept, so a later successful login still replays it.
                    if (pendingAction != PendingAction.NONE && exception is FacebookAuthorizationException) {
                        pendingAction = PendingAction.NONE
                    }
                    shareDelegate!!.onShareError()
                }
            })

        shareDialog = ShareDialog(activity)
        shareDialog!!.registerCallback(callbackManager, shareCallback)
        // Evaluated once per setupDialogs call, and read later instead of asking the dialog again.
        canShowLinkShare = ShareDialog.canShow(ShareLinkContent::class.java)
        canShowPhotoShare = ShareDialog.canShow(SharePhotoContent::class.java)




        gameRequestDialog = GameRequestDialog(activity)
        gameRequestDialog!!.registerCallback(callbackManager, inviteCallback)
    }

    /**
     * Callbacks read the field each time they fire, so a replacement, or null to stop
     * notifications, takes effect at once.
     */
    fun setEventListener(listener: FacebookShareCallback?) {
        eventListener = listener
    }

    /**
     * Reads "url" from shareArgs and chooses a route: the share dialog if it can show links,
     * otherwise ShareApi when there is a current profile and publish permission, otherwise
     * POST_STATUS_UPDATE is queued for after login.
     */
    private fun shareLink() {
        val title = shareArgs.getString("title")
        val desc = shareArgs.getString("desc")
        val img = shareArgs.getString("img")
        val url = shareArgs.getString("url")
        val profile = Profile.getCurrentProfile()
        var shareLinkContent: ShareLinkContent
        // Both branches share only the link URL.
        if (img != null) {
            shareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build()
        }
        else {
            shareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build()
        }

        // With publish permission the dialog chooses its own mode; without it, feed mode is
        // requested.
        if (canShowLinkShare) {
            if (hasPublishPermission()) {
                shareDialog!!.show(shareLinkContent)
            } else {
                shareDialog!!.show(shareLinkContent, ShareDialog.Mode.FEED)

            }
        } else if (profile != null && hasPublishPermission()) {
            // Direct posting needs both a current profile and the publish permission.
            ShareApi.share(shareLinkContent, shareCallback)
        } else {
            // Nothing is shown yet; resumePendingAction calls shareLink again after a successful
            // login.
            pendingAction = PendingAction.POST_STATUS_UPDATE
        }
    }

    /**
     * Decodes the drawable resource whose id is stored under "iconId" and shares it as a single
     * photo. The routes are tried in order: the dialog, ShareApi with publish permission, and
     * otherwise a queued POST_PHOTO. Unlike shareLink, the ShareApi route does not require a
     * current profile.
     */
    private fun sharePhoto(activity: Activity) {
        // getInt returns 0 when the key is absent.
        val iconId = shareArgs.getInt("iconId")
        val image = BitmapFactory.decodeResource(activity.getResources(), iconId)
        val sharePhoto = SharePhoto.Builder().setBitmap(image).build()
        val photos = ArrayList<SharePhoto>()
        photos.add(sharePhoto)
        val sharePhotoContent = SharePhotoContent.Builder().setPhotos(photos).build()
        if (canShowPhotoShare) {
            shareDialog!!.show(sharePhotoContent)
        } else if (hasPublishPermission()) {
            ShareApi.share(sharePhotoContent, shareCallback)
        } else {
            pendingAction = PendingAction.POST_PHOTO
        }
    }

    /**
     * Stores the activity for a later replay, rebuilds the dialogs, then dispatches on "action"
     * without regard to case: "update" or "UPDATE" shares a link, "photo" shares the resource
     * image, and any other value only does the setup.
     */
    override fun share(aActivity: Activity?, info: Bundle?) {
        activity = aActivity
        setupDialogs(aActivity)
        val action = if (info != null) info.getString("action") else null
        shareArgs = info!!
        if ("update".equals(action, ignoreCase = true)) {
            shareLink()
        } else if ("photo".equals(action, ignoreCase = true)) {
            sharePhoto(aActivity!!)
        }
    }

    /**
     * Without a current access token it does nothing. Otherwise it asks the Graph API for
     * invitable friends, joins their ids and opens the game request dialog addressed to them,
     * using "invite_msg" as both title and message. Within this class it is reached through
     * resumePendingAction.
     */
    fun sendInvite() {
        val invite: String? = shareArgs.getString("invite_msg")
        KHLog.info("invite  - JSONException.==================start")
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {

            val parameters = Bundle()
            // Asks for at most 50 entries; only the returned "data" array is read, with no further
            // pages.
            parameters.putInt("limit", 50)
            GraphRequest(
                accessToken, "/me/invitable_friends", parameters,
                HttpMethod.GET,
                object : GraphRequest.Callback {
                    // Runs when the asynchronous request completes. Any exception, including a
                    // null response or a missing "data" array, is caught and reported to the event
                    // listener as an invite error.
                    override fun onCompleted(response: GraphResponse?) {
                        try {
                            val jsonString = response!!.rawResponse!!
                            val jsonObject = org.json.JSONObject(jsonString)
                            val jsonArray = jsonObject.getJSONArray("data")
                            var friendIds = ""
                            // Builds a comma-separated id list: for ids 11 and 22 the first sets
                            // the string to "11" and the second appends ",22", giving "11,22".
                            for (i in 0 until jsonArray.length()) {
                                KHLog.info("invite  - .==================" + jsonArray.getJSONObject(i).getString("id") + ":" + jsonArray.getJSONObject(i).getString("name"))
                                if (friendIds === "") {
                                    friendIds = jsonArray.getJSONObject(i).getString("id")
                                } else {
                                    friendIds = friendIds + "," + jsonArray.getJSONObject(i).getString("id")
                                }
                            }
                            KHLog.info("invite  - JSONException.==================$friendIds")
                            val content = GameRequestContent.Builder().setTitle(invite).setMessage(
                                invite
                            )
                                .setTo(friendIds)
                                .build()
                            gameRequestDialog!!.show(content)

                        } catch (e: Exception) {
                            e.printStackTrace()
                            eventListener?.onInviteError(FacebookException(e.toString()))
                        }
                    }
                }
            ).executeAsync()
        }
    }


    /**
     * Opens the game request dialog at once, with "invite_title" as title and "invite_msg" as
     * message and no recipients set. A null info keeps the previous shareArgs and leaves the title
     * and message null.
     */
    override fun invite(aActivity: Activity?, info: Bundle?) {
        setupDialogs(aActivity)
        if (info != null) {
            shareArgs = info
        }
        val title: String? = if (info != null) info.getString("invite_title") else null
        val invite: String? = if (info != null) info.getString("invite_msg") else null
        KHLog.info("invite  - JSONException.==================start" )
        KHLog.info("invite  - JSONException.===========================$invite")
          val content = GameRequestContent.Builder()
            .setTitle(title).setMessage(invite)
            .build()

        gameRequestDialog!!.show(content)


    }


    /**
     * Launches QWActivity with the SNS view case after registering this object, so its onCreate2
     * runs here and builds the form from the stored users. aGameUser must not be null, because the
     * log line dereferences it.
     */
    override fun showFB(aActivity: Activity?, aUser: LTUser?, aGameUser: TQGameUser?, info: Bundle?) {
        KHLog.info("showFB  - JSONException.==================" + aGameUser!!.extra + ":" + aGameUser.serverId + ":" + aGameUser.roleId)


        QWActivity.registerListener(this)

        if (aActivity != null) {
            QWActivity.start(aActivity, CASE_FACEBOOK_SNSVIEW)
        }
        user = aUser
        gameUser = aGameUser
    }

    /**
     * Same flow as showFB with the model2 case, which onCreate2 maps to DLActivityDialog with the
     * model2 activity type.
     */
    override fun showModel2View(
        aActivity: Activity?,
        aUser: LTUser?,
        aGameUser: TQGameUser?,
        info: Bundle?
    ) {
        KHLog.info("showModel2View  - JSONException.==================" + aGameUser!!.getLocale() + ":" + aGameUser.getServerId() + ":" + aGameUser.getRoleId())

        QWActivity.registerListener(this)

        if (aActivity != null) {
            QWActivity.start(aActivity, "case.activity.model2")
        }
        user = aUser
        gameUser = aGameUser
    }

    /**
     * Same as showModel2View, but with the model3 case and activity type.
     */
    override fun showModel3View(
        aActivity: Activity?,
        aUser: LTUser?,
        aGameUser: TQGameUser?,
        info: Bundle?
    ) {
        KHLog.info("showModel3View  - JSONException.==================" + aGameUser!!.getLocale() + ":" + aGameUser.getServerId() + ":" + aGameUser.getRoleId())

        QWActivity.registerListener(this)

        if (aActivity != null) {
            QWActivity.start(aActivity, "case.activity.model3")
        }
        user = aUser
        gameUser = aGameUser
    }

    /**
     * Same flow again; its case makes onCreate2 place ActivityMode1, with no activity type
     * argument.
     */
    override fun showActivityMode1View(
        aActivity: Activity?,
        aUser: LTUser?,
        aGameUser: TQGameUser?,
        info: Bundle?
    ) {
        KHLog.info("showActivityMode1View  - ==================" + aGameUser!!.getLocale() + ":" + aGameUser.getServerId() + ":" + aGameUser.getRoleId())

        QWActivity.registerListener(this)

        if (aActivity != null) {
            QWActivity.start(aActivity, "CASE_ACTIVITY_MODE1")
        }
        user = aUser
        gameUser = aGameUser
    }

    /**
     * True from the moment onCreate2 stores the SNS form until closeSnsView or dismissSnsView
     * clears it.
     */
    override fun checkSnsView(): Boolean {
        return (snsViewForm != null)
    }

    /**
     * Does nothing when no form is open; otherwise it closes the form and clears the reference.
     */
    override fun closeSnsView() {
        if (snsViewForm != null) {
            snsViewForm!!.close()
            snsViewForm = null
        }
    }

    /**
     * Returns the negation of FacebookCache.checkRed for the fixed key and
     * FACEBOOK_RED_ALL_TABS_SEEN, so a true from checkRed yields false.
     */
    override fun havRedDot(aActivity: Activity?): Boolean {
        var haveRedDot: Boolean? = null

        if (aActivity != null){
            haveRedDot = FacebookCache.checkRed(aActivity, "morlia_facebook_red", FACEBOOK_RED_ALL_TABS_SEEN)
        }
        return !haveRedDot!!
    }

    /**
     * The field is cleared before dispatching, so a replay that cannot finish can queue itself
     * again without being wiped. For example, shareLink with no dialog and no permission sets
     * POST_STATUS_UPDATE anew.
     */
    private fun resumePendingAction() {
        val _pendingAction = pendingAction
        pendingAction = PendingAction.NONE
        when (_pendingAction) {
            // Uses the activity stored by the last share call.
            PendingAction.POST_PHOTO -> sharePhoto(activity!!)
            PendingAction.POST_STATUS_UPDATE -> shareLink()
            PendingAction.INVITE -> sendInvite()
            else -> {

            }
        }
    }

    /**
     * False when there is no current token; otherwise true only if "publish_actions" is among the
     * token's permissions.
     */
    private fun hasPublishPermission(): Boolean {
        val accessToken = AccessToken.getCurrentAccessToken()
        return accessToken != null && accessToken.permissions.contains("publish_actions")
    }

    /**
     * Rebuilds the dialogs for the new activity, then reads the "case" intent extra and places the
     * matching form through activity.state. The args map carries this object and the stored users,
     * so a show method must have set both first. It returns false for a missing, empty or unknown
     * case and true once a form has been placed.
     */
    override fun onCreate2(activity: QWActivity?, bundle: Bundle?): Boolean {
        setupDialogs(activity)

        val intent = activity!!.getIntent()
        val type = intent.getStringExtra("case")
        if (type == null || type.isEmpty()) {
            KHLog.info("Facebook.onCreate: invalid type")
            return false
        }

        KHLog.info("Facebook.onCreate: $type")

        when (type) {
            CASE_FACEBOOK_SNSVIEW -> {
                val args = HashMap<String, Any>()
                args["arg.sns.share"] = this
                args["arg.sns.user"] = user!!
                args["arg.sns.gameuser"] = gameUser!!
                activity.state(SnsViewForm::class.java, args)
                // Only the SNS case keeps a reference, so checkSnsView and closeSnsView see only
                // that form.
                snsViewForm = activity.form as SnsViewForm?
            }
            "case.activity.model2" -> {
                val args = HashMap<String, Any>()
                args["arg.sns.share"] = this
                args["arg.sns.user"] = user!!
                args["arg.sns.gameuser"] = gameUser!!
                // Both model cases open DLActivityDialog; this value is what tells them apart.
                args["arg.sns.ARG_Activity_type"] = "Activity_type_model2"
                activity.state(com.sytevo.lantian.vhaiw.DLActivityDialog::class.java, args)

            }
            "case.activity.model3" -> {
                val args = HashMap<String, Any>()
                args["arg.sns.share"] = this
                args["arg.sns.user"] = user!!
                args["arg.sns.gameuser"] = gameUser!!
                args["arg.sns.ARG_Activity_type"] = "Activity_type_model3"
                activity.state(com.sytevo.lantian.vhaiw.DLActivityDialog::class.java, args)
            }

            "CASE_ACTIVITY_MODE1" -> {
                val args = HashMap<String, Any>()
                args["arg.sns.share"] = this
                args["arg.sns.user"] = user!!
                args["arg.sns.gameuser"] = gameUser!!
                activity.state(ActivityMode1::class.java, args)
            }

            else -> return false
        }

        return true
    }

    /**
     * After this, QWActivity no longer calls back into this object until a show method registers
     * it again.
     */
    override fun onDestroy2(activity: QWActivity) {
        QWActivity.unregisterListener(this)
    }

    override fun onNewIntent2(activity: QWActivity, intent: Intent?): Boolean {
        return false
    }

    /**
     * Routes results to the callback manager; without this, the login, share and invite callbacks
     * never fire.
     */
    override fun onActivityResult2(
        activity: QWActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        return handleActivityResult(requestCode, resultCode, data)
    }

    override fun onResume2(activity: QWActivity) {}

    override fun onPause2(activity: QWActivity) {}

    override fun onConfigurationChanged2(activity: QWActivity, newConfig: Configuration?) {

    }

    /**
     * Same effect as closeSnsView, but offered outside the MKShare interface.
     */
    fun dismissSnsView() {
        if (snsViewForm != null) {
            snsViewForm!!.close()
            snsViewForm = null
            return
        }
    }

    /**
     * False when no manager has been created yet, or when the manager does not consume the result.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return callbackManager?.onActivityResult(requestCode, resultCode, data) ?: false
    }

    companion object {
        /**
         * The same string starts QWActivity in showFB and is matched in onCreate2, so both sides
         * have to agree.
         */
        internal val CASE_FACEBOOK_SNSVIEW = "case.facebook.snsview"
        /**
         * Passed to FacebookCache.checkRed together with the red-dot key.
         */
        private val FACEBOOK_RED_ALL_TABS_SEEN = 7
    }
}
