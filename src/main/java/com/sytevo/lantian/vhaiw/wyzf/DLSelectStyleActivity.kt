/*
 * Shows a payment-method picker: onCreate reads the product ID, original price, discount and an
 * optional title from the launching Intent, then fills a grid with style codes taken from a
 * comma-separated SyteVo configuration value. A PayStyleAdapter renders the grid and gets the
 * plugin, looked up by class name, as its selection listener. Once the grid is set, showContentDes
 * and showDiscountView show extra text and the discount panel when their "Y" flags are set in the
 * same configuration. The close button ends the activity, and so does the adapter after it handles
 * a selection.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader

class DLSelectStyleActivity : Activity() {
    private var gridView: GridView? = null
    private var adapter: PayStyleAdapter? = null
    /**
     * Set only when the Intent carries productID; without it onCreate stops before anything that
     * depends on configuration.
     */
    private var productId: String? = null
    /**
     * Optional extra, appended as-is after a string-resource prefix in both price labels of the
     * discount panel.
     */
    private var originPrice: String? = null
    private var discount: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_activity_d_l_select_pay_style)
        // 关闭按钮
        val closeBtn = findViewById<Button>(R.id.mosdk_select_pay_activity_close_btn)
        // Drawables are resolved by resource name through ImageLoader, not by R ids.
        closeBtn.background = ImageLoader.getDrawable(this.getApplicationContext(), "mosdk_select_pay_activity_close_btn_bg")
        val icon = findViewById<ImageView>(R.id.mosdk_select_dicount_iocon)
        // Default discount icon; showDiscountView replaces it when a discount type is configured.
        icon!!.setImageDrawable(ImageLoader.getDrawable(this.getApplicationContext(), "mosdk_select_pay_discount_des_icon_paypal"))
        findViewById<Button>(R.id.mosdk_select_pay_activity_close_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@DLSelectStyleActivity.finish()
            }
        })
        // A missing productID leaves only the layout, the close button and the default icon: the
        // grid, the description and the discount panel are never set up.
        val intent: Intent = getIntent()
        val productID: String? = intent.getStringExtra("productID")
        if (productID != null) {
            this.productId = productID
        } else {
            KHLog.error("DLSelectPayStyleActivity productID == null")
            return
        }
        // origin and discount are optional and stay null when absent, unlike productID.
        val origin: String? = intent.getStringExtra("origin")
        if (origin != null) {
            this.originPrice = origin
        }
        val discount: String? = intent.getStringExtra("discount")
        if (discount != null) {
            this.discount = discount
        }
        // The layout's own title text stays unless the caller passes one.
        val title: String? = intent.getStringExtra("title")
        if (title != null) {
            val titleTxt = findViewById<TextView>(R.id.mosdk_select_pay_activity_title)
            titleTxt.text = title
        }
        val syteVo: SyteVo = SyteVo.getInstance()
        // Each comma-separated code becomes one grid cell in order, e.g. "g1,n" gives ["g1", "n"]
        // and two cells; the !! throws if the value is not configured.
        val payStyleArrayString: String? = syteVo.getValue("mosdk_gppackage_ty_options")
        // The plugin is fetched by its fully qualified name and handed to the adapter as its
        // listener; if it is null, taps in the grid only log.
        val plugin: Plugin? = syteVo.getPlugin("com.sytevo.lantian.vhaiw.wyzf.Plugin") as Plugin?
        val arr: Array<String> = payStyleArrayString!!.split(",").toTypedArray()
        val payStyleAdapter = PayStyleAdapter(this, arr, plugin)
        this.gridView = findViewById<GridView>(R.id.mosdk_select_pay_gridview)
        this.gridView!!.setAdapter(payStyleAdapter)
        adapter = payStyleAdapter
        // Both helpers read their own SyteVo flags and change only views that are already in the
        // layout, so they run after setContentView.
        this.showContentDes()
        this.showDiscountView()
    }

    /**
     * The description view is made visible only when the flag is exactly "Y"; for any other value
     * it keeps the visibility set in the layout.
     */
    private fun showContentDes() {
        val bEnable: String? = SyteVo.getInstance().getValue("mosdk_gppackage_thirdpay_content_des_enable")
        if ("Y" == bEnable) {
            val des: String? = SyteVo.getInstance().getValue("mosdk_gppackage_thirdpay_content_des_text")
            val contentDesTxt = findViewById<TextView>(R.id.mosdk_select_pay_activty_content_des)
            contentDesTxt.text = des
            contentDesTxt.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Fills the discount panel by joining localized prefixes with the raw Intent values. For
     * example, originPrice "9.99" gives the price prefix followed by "9.99" in both the title and
     * the original-price label.
     */
    private fun showDiscountView() {
        val bEnable: String? = SyteVo.getInstance().getValue("mosdk_gppackage_thirdpay_discount_enable")
        if ("Y" == bEnable) {
            val discountView =
                findViewById<RelativeLayout>(R.id.mosdk_select_pay_activity_discount_view)
            discountView!!.visibility = View.VISIBLE
            val priceTitlePre: String = AppUtil.getStringRes(
                this.getApplicationContext(),
                "mosdk_platform_str_select_pay_style_discount_view_title_pre"
            )
            val priceTitleTxt = findViewById<TextView>(R.id.mosdk_select_pay_price_title)
            priceTitleTxt!!.text = priceTitlePre + this.originPrice
            val discountType: String = AppUtil.getStringRes(
                this.getApplicationContext(),
                "mosdk_platform_str_select_pay_style_discount_view_discount_type"
            )
            val iconTxt = findViewById<TextView>(R.id.mosdk_select_dicount_iocon_des)
            iconTxt!!.text = discountType
            // The configured type chooses the icon through PayStyleAdapter.getDiscountIcon, where
            // unknown codes fall back to the "n" icon.
            val type: String? = SyteVo.getInstance().getValue("mosdk_gppackage_thirdpay_discount_type")
            if (type != null) {
                val icon = findViewById<ImageView>(R.id.mosdk_select_dicount_iocon)
                icon!!.setImageDrawable(PayStyleAdapter.Companion.getDiscountIcon(this.getApplicationContext(), type))
            }
            val originPricePre: String = AppUtil.getStringRes(
                this.getApplicationContext(),
                "mosdk_platform_str_select_pay_style_discount_view_origin_price_pre"
            )
            val originPriceTxt = findViewById<TextView>(R.id.mosdk_select_pay_origin_price_label)
            originPriceTxt!!.text = originPricePre + this.originPrice
            val discountTitlePre: String = AppUtil.getStringRes(
                this.getApplicationContext(),
                "mosdk_platform_str_select_pay_style_discount_view_discount_price_pre"
            )
            val discountPriceTxt = findViewById<TextView>(R.id.mosdk_select_pay_dicount_price_label)
            // The discounted price is shown as passed in the Intent and is not computed from the
            // original price.
            discountPriceTxt!!.text = discountTitlePre + this.discount
        }
    }
}
