/*
 * List adapter that always reports zero rows, so a list using it shows nothing.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.sytevo.lantian.vhaiw.YQConstants

/**
 * 反馈列表：没有反馈接口，列表为空
 */
class FeedbacksAdapter : BaseAdapter(), YQConstants {

    override fun getCount(): Int {
        return 0
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A ListView does not request views while the count is 0; if asked, this reuses the given
        // view or returns an empty View.
        return convertView ?: View(parent.context)
    }
}
