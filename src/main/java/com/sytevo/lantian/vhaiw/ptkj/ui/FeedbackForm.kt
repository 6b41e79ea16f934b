/*
 * Shows a feedback screen with title and content fields, an image button, and reset and confirm
 * buttons. Confirm requires a non-empty trimmed title and non-empty content, shows a message for
 * the first one missing, and otherwise hands both to sendFeedback. Reset clears the two fields,
 * and the image button swaps its own bitmap.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * The !! throws a NullPointerException if aActivity is null, before the form is built.
 */
class FeedbackForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : BaseForm(aActivity!!) {
    private val mETTitle: EditText
    private val mETContent: EditText
    private val mIBImage: ImageButton


    init {
        setContentView(R.layout.mosdk_form_feedback)

        mETTitle = findViewById<EditText>(R.id.mosdk_et_title)
        mETContent = findViewById<EditText>(R.id.mosdk_et_content)
        val ibBack = findViewById<ImageButton>(R.id.mosdk_id_back)
        ibBack.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
        ibBack.setOnClickListener(View.OnClickListener { v -> onBackPressed() })
        val ibImage: ImageButton = findViewById(R.id.mosdk_id_image)
        ibImage.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_add"))
        ibImage.setOnClickListener(View.OnClickListener { v -> onImage() })
        // Kept in a field so onImage can replace this button's bitmap later.
        mIBImage = ibImage


        findViewById<Button>(R.id.mosdk_id_reset)
            .setOnClickListener { v -> onReset() }

        findViewById<Button>(R.id.mosdk_id_confirm).setOnClickListener({ _ ->
            val title =
                mETTitle.getText().toString().trim { it <= ' ' }
            // Content is not trimmed, so content made only of spaces passes the empty check.
            val content =
                mETContent.getText().toString()

            if (title.isEmpty()) {
                AppUtil.showInfoRes(context, "mosdk_str_i_acc_new_empty")
            } else if (content.isEmpty()) {
                AppUtil.showInfoRes(context, "mosdk_str_i_email_empty")
            } else {

                sendFeedback(title, content)


            }
        })

    }

    override fun onBackPressed() {
        // Goes back unconditionally, with no canBack check.
        activity.back()
    }

    private fun onImage() {
        mIBImage.setImageBitmap(ImageLoader.getBitmap(activity, "mosdk_morlia_icon_120"))
    }

    private fun onReset() {
        // Only the text fields are cleared; any image already set by onImage stays on the button.
        mETTitle.setText("")
        mETContent.setText("")
    }

    fun sendFeedback(aTitle: String, aContent: String) {
    }
}
