/*
 * Shows one image button per billing channel registered in SyteVo, stacked top to bottom, and
 * starts a purchase when one is tapped. The constructor takes the calling context, the product
 * array and the extra parameters from the argument map and keeps them in fields, because the click
 * listeners built by createPayment only read them later. A tap on a channel buys the first product
 * whose type equals that channel's billing type, then closes the form. If no product matches, an
 * error is shown and the form stays open. The close button, back press and successful purchase all
 * end in onClose, which dismisses the hosting QWActivity.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.sytevo.lantian.vhaiw.BKProduct
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHBillingType
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.ResourceUtils

/**
 * Expects aArgs to carry "arg.context", "arg.product" and "arg.params"; a missing key leaves the
 * matching field null.
 */
class PaymentListForm(aActivity: QWActivity, aArgs: HashMap<String, Any>) : BaseForm(aActivity), YQConstants {
    /**
     * Read only inside the channel click listener; the !! there throws if "arg.product" was
     * absent.
     */
    var mProducts: Array<BKProduct>? = null

    /**
     * Passed unchanged to purchaseProduct with the chosen product.
     */
    var mParams: HashMap<String, String>? = null

    /**
     * 上下文
     */
    var mContext: Activity? = null


    /**
     * Alias of this form, used by the click listener and onBackPressed to reach onClose.
     */
    var self: PaymentListForm? = this@PaymentListForm

    init {
        // 初始化
        setContentView(R.layout.mosdk_form_paymentlist)
        // A nullable cast yields null for a missing key but throws ClassCastException if the value
        // has another type.
        mContext = aArgs.get("arg.context") as Activity?
        mProducts = aArgs.get("arg.product") as Array<BKProduct>?
        mParams = aArgs.get("arg.params") as HashMap<String, String>?
        KHLog.info("mProducts==================================", mProducts.toString(), mParams.toString())
        // Only the keys of this map are used; its iteration order sets the top-to-bottom order of
        // the buttons.
        val lBillings = SyteVo.getInstance().billings
        val lBack = findViewById(
                ResourceUtils.getViewId(
                        getContext(),
                        "mosdk_id_back"
                )
        ) as ImageButton
        lBack.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_back"))

        //----------------- 关闭按钮
        val lCloseBtn = findViewById(R.id.mosdk_id_close) as ImageButton
        lCloseBtn.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_close"))
        lCloseBtn.setOnClickListener(View.OnClickListener {
            onClose()
        })


        KHLog.info("PaymentListForm.<ApplicationInit>: package - " + getContext().getPackageName())

        // 遍历可用计费通道
        val lChannel = findViewById(R.id.mosdk_id_payment_channel) as RelativeLayout
        // Running index passed to createPayment so that each button gets a larger top margin than
        // the one before.
        var i = 0
        for (lBilling in lBillings.entries) {
            var lChannelType = lBilling.key
            KHLog.info("key==================================" + lChannelType + ":" + lChannelType.mOBillingType)
            lChannel.addView(createPayment(aActivity, lChannelType, i))
            i++
        }
    }

    /**
     * 创建计费
     */
    private fun createPayment(aActivity: QWActivity, aType: KHBillingType, idx: Int): ImageButton {
        val lRes = aActivity.getResources()
        // Top margin is idx * 70 + 10 in dp, converted to pixels; for idx 2 that is 150 dp, or 300
        // px at density 2.0.
        val lOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                idx * 70f + 10,
                lRes.getDisplayMetrics()
        )
        val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topMargin = lOffset.toInt()
        // Buttons are placed only by top margin and horizontal centring inside the RelativeLayout,
        // so each button sits on its own row.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

        val lButton = ImageButton(aActivity)
        lButton.setBackgroundColor(ResourceUtils.getColorRes(aActivity, "mosdk_platform_color_0"))

        // The icon is looked up by name, "mosdk_payment_" followed by the channel's billing type.
        lButton.setImageDrawable(ResourceUtils.getDrawableRes(aActivity, "mosdk_payment_" + aType.mOBillingType))
        lButton.setLayoutParams(layoutParams)

        lButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val lSyteVo = SyteVo.getInstance()
                        // Looks the billing up again at tap time; if it is no longer registered,
                        // the tap only logs.
                        if (null != lSyteVo.getBilling(aType)) {

                            // 开始计费流程：查找与该通道类型匹配的商品
                            var lProductValidation = false
                            // The first product whose type equals this channel's billing type is
                            // bought; break stops a second purchase.
                            for (lProduct in mProducts!!) {
                                if (aType.mOBillingType == lProduct.type) {
                                    lSyteVo.purchaseProduct(mContext, lProduct, mParams)
                                    lProductValidation = true
                                    break
                                }
                            }
                            // No matching product means the arguments did not cover this channel,
                            // so an error is shown and the form stays open.
                            if (!lProductValidation) {
                                ResourceUtils.showErrorRes(aActivity, "mosdk_str_i_args_error")
                            } else {
                                self!!.onClose()
                            }

                        }
                        KHLog.info("key==================================" + aType.toString() + ":" + aType.mOBillingType)
                    }
                }
        )

        return lButton
    }

    override fun onStop() {
        super.onStop()
        KHLog.info("LoginForm.onStop")
    }

    /**
     * Back press closes the whole form instead of stepping back.
     */
    override fun onBackPressed() {
        self!!.onClose()
    }

    private fun onClose() {
        // Dismisses the hosting activity, which ends the form.
        getActivity().dismiss()
    }
}
