/*
 * About screen: a back button drawn from the "mosdk_platform_back" image, and a text that formats
 * SyteVo's version into the "mosdk_str_about_form_version" string. Both the button and the system
 * back key go to the hosting activity's back().
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * 关于：SDK 版本
 */
class AboutForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : BaseForm(aActivity!!), YQConstants {
    /**
     * The activity must not be null; the !! in the superclass call throws NullPointerException
     * before this block runs.
     */
    init {
        setContentView(R.layout.mosdk_form_about)

        val lButton = findViewById<ImageButton>(R.id.mosdk_id_back)
        lButton.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_back"))
        lButton.setOnClickListener(View.OnClickListener { onBackPressed() })

        findViewById<TextView>(R.id.mosdk_tv_version).text =
                AppUtil.getFormattedString(getContext(), "mosdk_str_about_form_version", SyteVo.getInstance().getVersion())
    }

    override fun onBackPressed() {
        getActivity().back()
    }
}
