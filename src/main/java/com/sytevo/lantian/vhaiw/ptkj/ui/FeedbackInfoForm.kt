/*
 * Shows one feedback entry as a form. The constructor inflates the layout, puts icons on a back
 * button and an image button, and fills six text views with fixed text. Three of those texts go
 * through AppUtil.getFormattedString, which takes a resource name and a timestamp or name
 * argument. onImage changes the image button's icon when it is pressed, and back presses go to the
 * owning activity's back().
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.AppUtil
import java.util.HashMap

/**
 * The activity argument is forced non-null with !!, so passing null throws before BaseForm is
 * constructed.
 */
internal class FeedbackInfoForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : BaseForm(aActivity!!) {
    private val mIBImage: ImageButton
    private val mTVTitle: TextView
    private val mTVContent: TextView
    private val mTVTime: TextView
    private val mTVReply: TextView
    private val mTVReplyTime: TextView
    private val mTVReplyCS: TextView

    init {
        val context = context

        setContentView(R.layout.mosdk_form_feedback_info)

        var button: ImageButton
        button = findViewById(R.id.mosdk_id_back) as ImageButton
        button.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        button = findViewById(R.id.mosdk_id_image) as ImageButton
        button.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_add"))
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onImage()
            }
        })
        // This runs after button was re-pointed at the image view, so mIBImage holds the image
        // button and not the back button; moving it above that reassignment would make onImage
        // change the back icon instead.
        mIBImage = button

        var textView: TextView
        textView = findViewById(R.id.mosdk_tv_title) as TextView
        textView.setText("ABCDEFG-HIJKLMN")
        mTVTitle = textView

        textView = findViewById(R.id.mosdk_tv_content) as TextView
        textView.setText("OPQ-RST-UVW-XYZ")
        mTVContent = textView

        textView = findViewById(R.id.mosdk_tv_created) as TextView
        // The timestamp is passed as the argument of a named format resource. The two time lines
        // and the reply-name line are built this way, while the title, content and reply lines set
        // their text directly.
        textView.setText(AppUtil.getFormattedString(context, "mosdk_form_feedback_info_t1", "2016-08-08 20:08:08"))
        mTVTime = textView

        textView = findViewById(R.id.mosdk_tv_reply) as TextView
        textView.setText("U can say u abc")
        mTVReply = textView

        textView = findViewById(R.id.mosdk_tv_reply_time) as TextView
        textView.setText(AppUtil.getFormattedString(context, "mosdk_form_feedback_info_t2", "2016-08-08 20:20:20"))
        mTVReplyTime = textView

        textView = findViewById(R.id.mosdk_tv_reply_cs) as TextView
        textView.setText(AppUtil.getFormattedString(context, "mosdk_form_feedback_info_cs", "ABC"))
        mTVReplyCS = textView
    }

    override fun onBackPressed() {
        activity.back()
    }

    /**
     * Only the image button's click listener calls this. Every press sets the same drawable, so
     * presses after the first leave the icon as it is.
     */
    private fun onImage() {
        mIBImage.setImageDrawable(AppUtil.getDrawableRes(context, "mosdk_morlia_icon_120"))
    }
}
