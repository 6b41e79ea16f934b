/*
 * Adapter for a fixed two-row settings list whose rows show localized strings looked up by
 * resource name.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants

/**
 * 设置列表：0 帮助，1 关于
 */
class SettingAdapter : BaseAdapter(), YQConstants {

    /**
     * Resource names, not text: position 0 is help and 1 is about, and getItem hands callers the
     * name rather than the shown string.
     */
    private val titles = arrayOf("mosdk_str_setting_form_help", "mosdk_str_setting_form_about")

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Any {
        return titles[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context = parent.context
        // Recycled rows keep their old title, so the title is set again on every call, not only
        // after inflating.
        val cellView = convertView ?: LayoutInflater.from(context).inflate(R.layout.mosdk_setting_item, parent, false)
        cellView.findViewById<TextView>(R.id.mosdk_setting_item_title).text = AppUtil.getStringRes(context, titles[position])
        return cellView
    }
}
