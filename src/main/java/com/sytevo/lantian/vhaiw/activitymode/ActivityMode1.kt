/*
 * Shows a dialog-style campaign form whose texts, button title and content image are read from
 * SyteVo's key-value settings in onCreate and bound to the layout's views. The go-to button sends
 * a CommonActivityRequest carrying app, campaign, user, role and server IDs. It then opens the
 * configured campaign URL in HNWLoaderActivity, whatever the request's outcome. A description
 * panel is toggled by one button and hidden by another. Closing, by button or back key, re-enables
 * the floating window through SyteVo and then dismisses the host activity.
 */
package com.sytevo.lantian.vhaiw.activitymode

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytevo.lantian.vhaiw.HNWLoaderActivity
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.ImageLoadTask
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.ResultCallback2
import com.sytevo.lantian.vhaiw.TQGameUser
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * The dialog theme is found by resolving the "CustomDialog" style name through AppUtil at runtime;
 * aArgs is only read by the init block at the end of the class.
 */
class ActivityMode1(private val mActivity: QWActivity, aArgs: HashMap<String, Any>) : BaseForm(mActivity, AppUtil.getStyleId(mActivity, "CustomDialog")), YQConstants {

    /**
     * Each of these private strings holds its own name, and that name is the lookup key passed to
     * SyteVo.getValue.
     */
    private val mosdk_fw_ca_title = "mosdk_fw_ca_title"
    private val mosdk_fw_ca_content_image_url = "mosdk_fw_ca_content_image_url"
    private val mosdk_fw_ca_rewardBtn_title = "mosdk_fw_ca_rewardBtn_title"
    private val mosdk_fw_ca_activity_description_btn_title = "mosdk_fw_ca_activity_description_btn_title"
    private val mosdk_fw_ca_activity_description = "mosdk_fw_ca_activity_description"
    /**
     * Read only by getIndex, which dereferences it with !!, so it must be assigned before getIndex
     * runs.
     */
    public var tableTypes: Array<String>? = null
    private val mosdk_fw_ca_activity_url = "mosdk_fw_ca_activity_url"
    private val mosdk_fw_ca_activity_id = "mosdk_fw_ca_activity_id"
    private val mosdk_fw_ca_activity_success_tip = "mosdk_fw_ca_activity_success_tip"
    private val mosdk_fw_ca_activity_fail_tip = "mosdk_fw_ca_activity_fail_tip"
    private val mContext: Context;
    override fun onStop() {
        super.onStop()
    }

    /**
     * Both users are taken from aArgs in init; mGameUser must be non-null by the time the go-to
     * button is clicked.
     */
    public var mUser: LTUser? = null
    public var mGameUser: TQGameUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_common_activity_mode1_layout)

        val sytevo = SyteVo.getInstance()
        //关闭按钮
        val closeBtn = findViewById(R.id.id_mosdk_activity_close_activity_btn) as Button
        // The background drawable is looked up by resource name rather than by R id.
        closeBtn.setBackground(ImageLoader.getDrawable(context,"mosdk_common_activity_close_actvity_btn_bg"))
        closeBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                close()
            }
        })

        //跳到活动页的按钮
        val toActivityBtnTitle = sytevo.getValue(mosdk_fw_ca_rewardBtn_title)
        val toActivityBtn = findViewById(R.id.id_mosdk_activity_mode1_goto_activity_btn) as Button
        toActivityBtn.setText(toActivityBtnTitle)

        toActivityBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val appName = sytevo.getValue("mosdk_app_name")
                val activityID = sytevo.getValue(mosdk_fw_ca_activity_id)
                val packageName = mActivity.getPackageName()
                // The user ID comes from SyteVo's current user, not from mUser, so SyteVo must
                // hold a user at click time or the !! throws.
                val userID = sytevo.getUser()!!.getID()
                val gameUserID = mGameUser!!.getRoleId()
                val serverID = mGameUser!!.getServerId()

                var activityRequest = CommonActivityRequest(mActivity)
                // The listener only logs; deliverResult calls onResult only for code 0, and
                // handles code 500200 itself.
                activityRequest.setListener(object : ResultCallback2 {
                    override fun onResult(returnCode: Int, returnResult: Any?) {
                        KHLog.info("onRequestFinish")
                    }

                    override fun onError(error: ZRError?) {
                        KHLog.info("onRequestError" + error)
                    }
                })
                // When no app name is configured, no request is sent, but the campaign page below
                // still opens.
                if (appName != null) {
                    activityRequest.requestActivity(appName, activityID, packageName, userID, gameUserID, serverID)
                }

                // The page is opened right after the request call, without depending on what the
                // listener receives.
                val activityUrl = sytevo.getValue(mosdk_fw_ca_activity_url)
                openWebWithUrl(activityUrl)
            }
        })

        // activity description
        val descriptionView = findViewById(R.id.id_mosdk_activity_mode1_decription_view) as RelativeLayout
        sytevo.getValue(mosdk_fw_ca_activity_description_btn_title);
        val descriptionContent = sytevo.getValue(mosdk_fw_ca_activity_description);
        val descriptionTextView = findViewById(R.id.id_mosdk_activity_mode1_description_content_textview) as TextView
        descriptionTextView.setText(descriptionContent)
        isDescriptionShown = false;
        //活动介绍按钮
        val descriptionBtn = findViewById(R.id.id_mosdk_activity_mode1_show_description_btn) as Button
        descriptionBtn.setBackground(ImageLoader.getDrawable(context,"mosdk_common_activity_show_actvity_des_btn_bg"))
        descriptionBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // The flag is recomputed from the panel's actual visibility on every click, so the
                // toggle stays correct after DescriptionCloseListener has hidden the panel.
                isDescriptionShown = descriptionView.visibility == View.VISIBLE
                if (isDescriptionShown) {
                    descriptionView.setVisibility(View.GONE)
                } else {
                    descriptionView.setVisibility(View.VISIBLE)
                }
            }
        })

        //关闭活动介绍的按钮
        val descriptionCloseBtn = findViewById(R.id.id_mosdk_activity_mode1_close_descripyion_btn) as Button
        descriptionCloseBtn.setBackground(ImageLoader.getDrawable(context,"mosdk_common_activity_close_actvity_des_btn_bg"))
        // The close button hides the panel through a separate listener that holds a reference to
        // it.
        descriptionCloseBtn.setOnClickListener(DescriptionCloseListener(descriptionView))

        // image
        val imageView = findViewById(R.id.id_mosdk_activity_mode1_content_image_view) as ImageView
        val imageTask = ImageLoadTask(getActivity())
        imageTask.setListener(object : ImageLoadTask.LoadListener {
            override fun onResult(status: Int, result: Bitmap?) {
                // Status 0 is taken as success; with any other status the view keeps whatever the
                // layout gave it.
                if (status == 0) imageView.setImageBitmap(result)
            }
        })
        var imageUrl = sytevo.getValue(mosdk_fw_ca_content_image_url);
        // A null or empty configured URL falls back to a fixed default image address.
        if (imageUrl == null || imageUrl.length == 0) {
            // 默认图片链接
            imageUrl = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
        }
        imageTask.loadImage(imageUrl)
    }

    /**
     * The tableType argument is not used, so every type gets the same configured title.
     */
    private fun getTitle(tableType: String): String? {
        val sytevo = SyteVo.getInstance()
        return sytevo.getValue(mosdk_fw_ca_title)

    }

    /**
     * Holds the panel passed to its constructor and sets it to GONE on each click.
     */
    class DescriptionCloseListener : View.OnClickListener {
        private var layout: RelativeLayout? = null
        public constructor(layout: RelativeLayout) : super() {
            this.layout = layout
        }

        override fun onClick(v: View) {
            layout!!.setVisibility(View.GONE)
        }
    }

    /**
     * Returns the position of the first equal entry, or 0 when there is none. For ["a","b"], "b"
     * gives 1, while "c" gives 0, the same as a match on "a".
     */
    private fun getIndex(type: String): Int {
        var index = 0
        for (i in 0 until tableTypes!!.size) {
            if (tableTypes!![i].equals(type)) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * The URL goes under the "urlforload" extra for HNWLoaderActivity; a null URL is passed
     * through as a null extra.
     */
    private fun openWebWithUrl(urlString: String?) {
        val i = Intent(mActivity.getApplicationContext(), HNWLoaderActivity::class.java)
        val b = Bundle()
        b.putString("urlforload", urlString)
        i.putExtras(b)
        mActivity.startActivity(i)
    }

    override fun show() {
        super.show()
    }

    private var isDescriptionShown = false

    override fun onBackPressed() {
        close()
    }

    /**
     * The floating window is re-enabled before the host activity is dismissed.
     */
    fun close() {
        SyteVo.getInstance().enableFloatWondowToShow(mActivity)
        getActivity().dismiss()
    }

    /**
     * ARG_AUSER and ARG_AGAMEUSER are the keys that init reads from aArgs.
     */
    companion object {
        const val AD_NAME = "fbshare"
        const val TAG = "SnsView"
        const val ARG_ASHARE = "arg.sns.share"
        const val ARG_AUSER = "arg.sns.user"
        const val ARG_AGAMEUSER = "arg.sns.gameuser"
    }

    /**
     * This runs after the property initializers above it, in declaration order. The nullable casts
     * accept a missing key as null, but a value of another type throws ClassCastException.
     */
    init {
        this.mContext = getContext()
        this.mUser = aArgs[ARG_AUSER] as LTUser?
        this.mGameUser = aArgs[ARG_AGAMEUSER] as TQGameUser?
    }

}
