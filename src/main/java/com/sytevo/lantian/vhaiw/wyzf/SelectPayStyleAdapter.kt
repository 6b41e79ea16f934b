/*
 * Shows one row per string in items and turns a tap on a row's image button into one listener
 * callback. getView stores the row's string as the button's tag and makes this adapter the click
 * handler. onClick then reads that tag back to pick the callback, so the tag set in getView is the
 * only link between a row and its pay style.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants

/**
 * 选择支付方式适配器
 * 负责展示支付方式，并把按钮点击按支付方式标签分发给监听器。
 */
open class SelectPayStyleAdapter(
    val activity: Activity?,
    val items: Array<String>,
    val listener: SelectPayStyleListener?
) : BaseAdapter(), View.OnClickListener, YQConstants {

    /**
     * Goes through getPayStyle, so a subclass override changes what getItem returns, but getView
     * reads items directly for the button tag.
     */
    override fun getItem(position: Int): Any {
        return getPayStyle(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    open fun getPayStyle(position: Int): String {
        return items[position]
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var row = convertView

        // A recycled row is reused as-is and inflated only when none is passed in.
        if (row == null) {
            val inflater = LayoutInflater.from(parent.context)
            row = inflater.inflate(R.layout.mosdk_wyzf_select_pay_style_listview_cell, null)
        }

        val payStyle = items[position]
        val btn =
            row!!.findViewById<View>(R.id.mosdk_webpay_select_pay_style_listview_cell_btn) as ImageButton
        // The tag and click handler are reset on every call, so a reused row never keeps the
        // previous position's pay style.
        btn.tag = payStyle
        KHLog.info("mosdk:SelectPaySytleListViewAdapter.getView : $payStyle")
        btn.setOnClickListener(this)


        return row
    }

    override fun onClick(view: View) {
        val listener = this.listener
        // Without a listener, a click is only logged and then ignored.
        if (listener == null) {
            KHLog.info("mosdk:select pay style adapterListener 为空")
            return
        }
        // The cast assumes the tag came from getView. Any code outside the seven listed, for
        // example "h", falls through to onPayStyleDefault.
        val tag = view.tag as String
        when (tag) {
            "d" -> listener.onPayStyleD()
            "c" -> listener.onPayStyleC()
            "e" -> listener.onPayStyleE()
            "f" -> listener.onPayStyleF()
            "g" -> listener.onPayStyleG()
            "b" -> listener.onPayStyleB()
            "n" -> listener.onPayStyleN()
            else -> listener.onPayStyleDefault()
        }
    }


}
