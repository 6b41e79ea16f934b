/*
 * Shows the settings list built from SettingAdapter with a back button. Row position 0 calls
 * onHelp and position 1 opens AboutForm through the activity's state call; any other position is
 * ignored, so this mapping depends on the adapter keeping that row order.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity

class SettingForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : BaseForm(aActivity!!), YQConstants {
    init {
        setContentView(R.layout.mosdk_form_setting)

        var lButton = findViewById(R.id.mosdk_id_back) as ImageButton
        lButton.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_back"))

        // Back is routed through onBackPressed so that the button and the system back key behave
        // the same way.
        lButton.setOnClickListener(View.OnClickListener { onBackPressed() })

        var adapter: SettingAdapter = SettingAdapter()
        var lv = findViewById(R.id.mosdk_lv_items) as ListView

        lv.setAdapter(adapter)

        // 列表触发事件
        lv.onItemClickListener =
                (AdapterView.OnItemClickListener { parent, view, position, id ->
                    when (position) {
                        0 -> onHelp()
                        1 -> onAbout()
                    }
                })
    }

    override fun onBackPressed() {
        // Returns to the previous form in the hosting activity.
        getActivity().back()
    }

    private fun onHelp() {
    }

    private fun onFeedbacks() {
        getActivity().state(FeedbacksForm::class.java, true)
    }

    private fun onAbout() {
        getActivity().state(AboutForm::class.java, true)
    }

}
