/*
 * Shows a promotional dialog. Its title, image URL, button label, target link and activity id come
 * either from SDK configuration values picked by an activity type, or straight from the second
 * constructor. onCreate fills the layout with locally loaded decorations, loads the content image
 * by URL into its ImageView, and wires two buttons. Close just dismisses the dialog. The go button
 * first sends a request through FacebookCommonHttp with the app name, activity id, package name,
 * user id, role and server, then opens the link in HNWLoaderActivity. Either constructor must run
 * before onCreate, since onCreate only reads the fields.
 */
package com.sytevo.lantian.vhaiw

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sytevo.lantian.facebook.FacebookCommonHttp
import com.sytevo.lantian.facebook.Share
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity

class DLActivityDialog : BaseForm {

    private var title: String? = null
    private var contentimageUrl: String? = null
    private var goBTN_title: String? = null
    private var ok_link: String? = null
    private var gameRole: String? = null
    private var serverID: String? = null
    private var activityId: String? = null


    private var mShare: Share? = null
    private var mUser: LTUser? = null
    private var mGameUser: TQGameUser? = null

    /**
     * Requires a TQGameUser under ARG_AGAMEUSER, or the !! on serverId throws; values of the wrong
     * type make the casts fail.
     */
    constructor(aActivity: QWActivity, aArgs: HashMap<String, Any>) : super(aActivity, R.style.mosdk_style_update_tipDialog) {
        activity = aActivity
        mShare = aArgs[ARG_ASHARE] as Share?
        mUser = aArgs[ARG_AUSER] as LTUser?
        mGameUser = aArgs[ARG_AGAMEUSER] as TQGameUser?
        val ltsdk = SyteVo.getInstance()
        val types = aArgs[ARG_Activity_type]
        // An unknown or missing type leaves title, image, button text, link and activity id null.
        when (types as String?) {
            Activity_type_model2 -> {
                title = ltsdk.getValue("mosdk_model_model2_title")
                contentimageUrl = ltsdk.getValue("mosdk_model_model2_image ")
                goBTN_title = ltsdk.getValue("mosdk_model_model2_buttonword")
                ok_link = ltsdk.getValue("mosdk_model_model2_link")
                activityId = ltsdk.getValue("mosdk_model_model2_activityId")
            }
            Activity_type_model3 -> {
                title = ltsdk.getValue("mosdk_model_model3_title")
                contentimageUrl = ltsdk.getValue("mosdk_model_model3_image ")
                goBTN_title = ltsdk.getValue("mosdk_model_model3_buttonword")
                ok_link = ltsdk.getValue("mosdk_model_model3_link")
                activityId = ltsdk.getValue("mosdk_model_model3_activityId")
            }
            else -> {
            }
        }
        serverID = mGameUser!!.serverId
        gameRole = mGameUser!!.roleId

    }

    /**
     * Takes every displayed value directly; role and server must be non-null here, while the map
     * path reads them from the game user.
     */
    constructor(activity: QWActivity, title: String?,
                contentimageUrl: String?, goBTN_title: String?, ok_link: String?, gameRole: String, serverid: String, activityId: String?) : super(activity, R.style.mosdk_style_update_tipDialog) {
        this.activity = activity
        this.title = title
        this.contentimageUrl = contentimageUrl
        this.goBTN_title = goBTN_title
        this.ok_link = ok_link
        this.gameRole = gameRole
        this.serverID = serverid
        this.activityId = activityId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_activity_form_layout)
        val bg = findViewById<ImageView>(R.id.mosdk_activity_two_dot_image_0)
        bg.setImageDrawable(ImageLoader.getDrawable(activity!!, "mosdk_activity_two_bg_image"))
        val dot_image1 = findViewById<ImageView>(R.id.mosdk_activity_two_dot_image_1)
        dot_image1.setImageDrawable(ImageLoader.getDrawable(activity!!, "mosdk_activity_two_dot_image"))
        val dot_image2 = findViewById<ImageView>(R.id.mosdk_activity_two_dot_image_2)
        dot_image2.setImageDrawable(ImageLoader.getDrawable(activity!!, "mosdk_activity_two_dot_image"))
        val closeBackground = ImageLoader.getDrawable(activity!!, "mosdk_activity_two_close_btn_bg")
        val closeView = findViewById<View>(R.id.mosdk_id_activity_model2_close_btn)
        // This is the same view as close_btn below: this line sets its background and that one
        // sets its click handler.
        closeView.background = closeBackground
        val title = findViewById<TextView>(R.id.mosdk_id_activity_model2_title)
        title.text = this.title
        // 关闭按钮
        val close_btn = findViewById<Button>(R.id.mosdk_id_activity_model2_close_btn)
        close_btn.setOnClickListener { dismiss() }
        //content_image
        val content_image = findViewById<ImageView>(R.id.mosdk_id_activity_model2_content_imageview)
        // The image shows only when the task reports code 0; otherwise the view keeps whatever the
        // layout gave it.
        val imageLoadTask = ImageLoadTask(activity!!)
        imageLoadTask.setListener(ImageViewCallback(content_image))
        imageLoadTask.loadImage(contentimageUrl)
        //前往按钮
        val ltsdk = SyteVo.getInstance()
        val goBTN = findViewById<Button>(R.id.mosdk_id_activity_model2_go_btn)
        goBTN.text = goBTN_title
        goBTN.setOnClickListener(View.OnClickListener {
            // Values are read at click time, so the current SDK user is used; with no logged-in
            // user or no app name, the !! throws and nothing opens.
            val appname = ltsdk.getValue("mosdk_app_name")
            val id = activityId
            val package_name = activity!!.packageName
            val user = ltsdk.user
            val user_id = user!!.ID
            val game_role = gameRole
            val server_id = serverID
            val mLoggingRequestCallback = LoggingRequestCallback()
            val mFacebookCommonHttp = FacebookCommonHttp(activity!!)
            mFacebookCommonHttp.setCallback(mLoggingRequestCallback)
            mFacebookCommonHttp.request(appname!!, id, package_name, user_id, game_role, server_id)
            // The page is opened right after the request is issued; the callback only logs, so it
            // has no effect on whether the page opens.
            openWebWithUrl(ok_link)
        })
    }

    private fun openWebWithUrl(urlString: String?) {
        // The "urlforload" key must match what HNWLoaderActivity reads; a null URL there falls
        // back to its default page.
        val intent = Intent(activity!!.applicationContext, HNWLoaderActivity::class.java)
        val bundle = Bundle()
        bundle.putString("urlforload", urlString)
        intent.putExtras(bundle)
        activity!!.startActivity(intent)
    }

    /**
     * Ignores non-zero codes and a null view; on success it sets the bitmap, which may itself be
     * null.
     */
    private class ImageViewCallback(private val imageView: ImageView?) : ImageLoadTask.LoadListener {

        override fun onResult(code: Int, bitmap: Bitmap?) {
            if (code != 0)
                return
            imageView?.setImageBitmap(bitmap)

        }
    }


    /**
     * Only logs completion or the error; the returned data is ignored.
     */
    private class LoggingRequestCallback : ResultCallback2 {
        override fun onResult(code: Int, data: Any?) {
            KHLog.info("onRequestFinish")
        }

        override fun onError(error: ZRError?) {
            KHLog.info("onRequestError$error")
        }

    }

    companion object {

        /**
         * These are map keys for the first constructor; ARG_Activity_type selects between the two
         * model values below.
         */
        const val ARG_ASHARE = "arg.sns.share"
        const val ARG_AUSER = "arg.sns.user"
        const val ARG_AGAMEUSER = "arg.sns.gameuser"
        const val ARG_Activity_type = "arg.sns.ARG_Activity_type"
        const val Activity_type_model2 = "Activity_type_model2"
        const val Activity_type_model3 = "Activity_type_model3"

    }
}
