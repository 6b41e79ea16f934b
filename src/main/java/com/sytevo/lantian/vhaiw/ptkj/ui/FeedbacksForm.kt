/*
 * Lists feedback entries and leads to the detail form. The constructor inflates the layout, puts
 * icons on the back and add buttons, and binds a FeedbacksAdapter to the list view. Pressing add
 * and tapping any row both call activity.state with FeedbackInfoForm, so every row opens the same
 * detail form.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import java.util.HashMap

internal class FeedbacksForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : BaseForm(aActivity!!), YQConstants {
    init {
        setContentView(R.layout.mosdk_form_feedbacks)

        var button: ImageButton
        button = findViewById(R.id.mosdk_id_back) as ImageButton
        button.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
        button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        button = findViewById(R.id.mosdk_id_add) as ImageButton
        button.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_add"))
        button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                onAdd()
            }
        })

        // -- 列表控件初使化

        val adapter = FeedbacksAdapter()
        val listView = findViewById(R.id.mosdk_lv_items) as ListView
        listView.adapter = adapter
        // The handler reads neither position nor id and passes no arguments, so it does the same
        // state switch as onAdd.
        listView.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                activity.state(FeedbackInfoForm::class.java, true)
            }

        }
    }

    /**
     * BaseForm's stop handling runs first, then a log line marks the stop.
     */
    public override fun onStop() {
        super.onStop()

        KHLog.info("FeedbacksForm.onStop")
    }

    /**
     * Back goes straight to the activity's back(), with no cleanup in the form first.
     */
    override fun onBackPressed() {
        activity.back()
    }

    private fun onAdd() {
        activity.state(FeedbackInfoForm::class.java, true)
    }

}
