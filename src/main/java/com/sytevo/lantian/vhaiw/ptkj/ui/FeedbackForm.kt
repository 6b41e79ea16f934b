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

class FeedbackForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : BaseForm(aActivity!!) {
    private val mETTitle: EditText
    private val mETContext: EditText
    private val mIBImage: ImageButton


    init {
        val _context = context
        val context = _context

        setContentView(R.layout.mosdk_form_feedback)

        mETTitle = findViewById<EditText>(R.id.mosdk_et_title)
        mETContext = findViewById<EditText>(R.id.mosdk_et_content)
        val ibBack = findViewById<ImageButton>(R.id.mosdk_id_back)
        ibBack.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
        ibBack.setOnClickListener(View.OnClickListener { v -> onBackPressed() })
        val ibHD: ImageButton = findViewById(R.id.mosdk_id_image)
        ibHD.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_add"))
        ibHD.setOnClickListener(View.OnClickListener { v -> onImage() })
        mIBImage = ibHD


        findViewById<Button>(R.id.mosdk_id_reset)
            .setOnClickListener { v -> onResset() }

        findViewById<Button>(R.id.mosdk_id_confirm).setOnClickListener({ _ ->
            val title =
                mETTitle.getText().toString().trim { it <= ' ' }
            val content =
                mETContext.getText().toString()

            if (title.isEmpty()) {
                AppUtil.showInfoRes(context, "mosdk_str_i_acc_new_empty")
            } else if (content.isEmpty()) {
                AppUtil.showInfoRes(context, "mosdk_str_i_email_empty")
            } else {

                findPassword(title, content)


            }
        })

    }

    override fun onBackPressed() {
        activity.back()
    }

    private fun onImage() {
        mIBImage.setImageBitmap(ImageLoader.getBitmap(activity, "mosdk_morlia_icon_120"))
    }

    private fun onResset() {
        mETTitle.setText("")
        mETContext.setText("")
    }

    fun findPassword(aName: String, aPhrase: String) {
    }
}
