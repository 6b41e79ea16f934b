/*
 * Backs the payment-method grid. Each item is a style-code string: getView inflates or reuses a
 * cell, picks a background drawable for the code, shows the code as the cell title and stores it
 * as the button's tag. Taps come back to the adapter's own onClick, which reads that tag, calls
 * the matching callback on the listener and then finishes the hosting activity. items, activity
 * and listener are inherited from SelectPayStyleAdapter, which receives the constructor arguments.
 * The companion getDiscountIcon maps the same codes to icons for the activity's discount panel.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader

class PayStyleAdapter : SelectPayStyleAdapter {

    constructor(
        activity: Activity?,
        data: Array<String>,
        listener: SelectPayStyleListener?
    ) :
            super(activity, data, listener)

    /**
     * One cell per code, in the order of the split configuration string.
     */
    override fun getCount(): Int {
        return items.size
    }

    /**
     * The item is the style code itself, not a view or model object.
     */
    override fun getItem(position: Int): Any {
        return this.getPayStyle(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The !! throws if an entry in items is null.
     */
    override fun getPayStyle(position: Int): String {
        return items[position]!!
    }

    /**
     * Reuses convertView when the grid supplies one; otherwise it inflates a new cell. Every field
     * is reset on each call because a recycled cell still holds the previous code's background,
     * title and tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            var inflater: LayoutInflater? = LayoutInflater.from(parent.context)
            // Inflated without a parent, so the root layout params from the cell XML are not
            // applied against the grid.
            convertView =
                inflater!!.inflate(R.layout.mosdk_wyzf_select_pay_style_listview_cell, null)
        }
        var cell: ImageButton? = null
        val style: String? = items[position]
        cell =
            convertView!!.findViewById<View>(R.id.mosdk_webpay_select_pay_style_listview_cell_btn) as ImageButton
        cell.background = getStyleDrawable(style)
        // onClick switches on this tag, so the tag has to be rewritten on every bind or a recycled
        // cell would report its old code.
        cell.setTag(style)
        convertView.findViewById<TextView>(R.id.mosdk_webpay_select_pay_style_listview_cell_title).text = style
        KHLog.info("mosdk:DLSelectPayGridViewAdapter.getView : " + style)
        // The adapter itself is the click listener for every cell.
        cell.setOnClickListener(this)
        return convertView
    }

    /**
     * Maps a style code to a drawable name, then loads it by name. Several codes share one image:
     * "l1", "b1", "m1" and "n1" all give "mosdk_activity_style_n1". "h1" and "j1" keep the
     * starting name, while null or an unknown code such as "x" gives "mosdk_activity_style_n".
     */
    private fun getStyleDrawable(styleName: String?): Drawable? {
        // 根据支付方式区分不同的图标
        var imgNameString: String = "mosdk_activity_style_j1"
        if (styleName != null) {
            when (styleName) {
                "g1" -> imgNameString = "mosdk_activity_style_g1"
                "e1" -> imgNameString = "mosdk_eactivity_style_e1"
                "c1" -> imgNameString = "mosdk_activity_style_c1"
                // h1 and j1 keep the initial image
                "h1" -> { }
                "l1" -> imgNameString = "mosdk_activity_style_n1"
                "j1" -> { }
                "nn" -> imgNameString = "mosdk_activity_style_nn"
                "nn1" -> imgNameString = "mosdk_activity_style_nn1"
                "b1" -> imgNameString = "mosdk_activity_style_n1"
                "d1" -> imgNameString = "mosdk_activity_style_d1"
                "m1" -> imgNameString = "mosdk_activity_style_n1"
                "n1" -> imgNameString = "mosdk_activity_style_n1"
                "g" -> imgNameString = "mosdk_activity_style_g"
                "e" -> imgNameString = "mosdk_eactivity_style_e"
                "c" -> imgNameString = "mosdk_activity_style_c"
                "h" -> imgNameString = "mosdk__activity_style_j"
                "l" -> imgNameString = "mosdk_activity_style_n"
                "j" -> imgNameString = "mosdk__activity_style_j"
                "b" -> imgNameString = "mosdk_activity_style_n"
                "d" -> imgNameString = "mosdk_activity_style_d"
                "m" -> imgNameString = "mosdk_activity_style_n"
                "n" -> imgNameString = "mosdk_activity_style_n"
                else -> imgNameString = "mosdk_activity_style_n"
            }
        } else {
            imgNameString = "mosdk_activity_style_n"
        }
        // Loaded against the inherited activity rather than the parent view's context.
        return ImageLoader.getDrawable(activity, imgNameString)
    }

    /**
     * 选择支付方式回调
     *
     * @see android.view.View.OnClickListener.onClick
     */
    override fun onClick(v: View) {
        // With no listener the tap is only logged and the activity stays open, because the return
        // comes before finish.
        val adapterListener: SelectPayStyleListener? = listener
        if (adapterListener == null) {
            KHLog.info("mosdk: DLSelectPayGridViewAdapter select pay style adapterListener 为空")
            return
        }
        // The tag is always the String set in getView, so the cast matches what this adapter
        // stores.
        val tagString: String = v.getTag() as String
        // "nn", "nn1", "n" and "n1" all go to onPayStyleN. Any code without its own branch calls
        // onPayStyleDefault.
        when (tagString) {
            "n1" -> adapterListener.onPayStyleN()
            "l1" -> adapterListener.onPayStyleL()
            "j1" -> adapterListener.onPayStyleJ()
            "h1" -> adapterListener.onPayStyleH()
            "g1" -> adapterListener.onPayStyleG()
            "e1" -> adapterListener.onPayStyleE()
            "d1" -> adapterListener.onPayStyleD()
            "c1" -> adapterListener.onPayStyleC()
            "b1" -> adapterListener.onPayStyleB()
            "m1" -> adapterListener.onPayStyleM()
            "nn1" -> adapterListener.onPayStyleN()
            "nn" -> adapterListener.onPayStyleN()
            "n" -> adapterListener.onPayStyleN()
            "l" -> adapterListener.onPayStyleL()
            "j" -> adapterListener.onPayStyleJ()
            "h" -> adapterListener.onPayStyleH()
            "g" -> adapterListener.onPayStyleG()
            "e" -> adapterListener.onPayStyleE()
            "d" -> adapterListener.onPayStyleD()
            "c" -> adapterListener.onPayStyleC()
            "b" -> adapterListener.onPayStyleB()
            "m" -> adapterListener.onPayStyleM()
            else -> adapterListener.onPayStyleDefault()
        }
        // Runs only after a callback was made; if activity is null, finish is skipped.
        val activity: Activity? = activity
        if (activity != null) {
            activity.finish()
        }
    }

    companion object {
        // 每个支付方式对应的折扣图标
        @JvmStatic
        fun getDiscountIcon(aContext: Context, styleName: String?): Drawable? {
            // The starting name is also the result for null and for codes with no branch. "g" and
            // "g1" share an icon, while "e"/"e1" and "c"/"c1" reuse grid style images.
            var imgNameString: String = "mosdk_discount_des_icon_n"
            if (styleName != null) {
                when (styleName) {
                    "g1" -> imgNameString = "mosdk_discount_des_icon_g"
                    "e1" -> imgNameString = "mosdk_eactivity_style_e"
                    "c1" -> imgNameString = "mosdk_activity_style_c"
                    "n1" -> imgNameString = "mosdk_discount_des_icon_n"
                    "d1" -> imgNameString = "mosdk_discount_des_icon_d"
                    "b1" -> imgNameString = "mosdk_discount_des_icon_n"
                    "g" -> imgNameString = "mosdk_discount_des_icon_g"
                    "e" -> imgNameString = "mosdk_eactivity_style_e"
                    "c" -> imgNameString = "mosdk_activity_style_c"
                    "n" -> imgNameString = "mosdk_discount_des_icon_n"
                    "d" -> imgNameString = "mosdk_discount_des_icon_d"
                    "b" -> imgNameString = "mosdk_discount_des_icon_n"
                    else -> imgNameString = "mosdk_discount_des_icon_n"
                }
            }
            return ImageLoader.getDrawable(aContext, imgNameString)
        }
    }
}
