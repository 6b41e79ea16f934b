/*
 * Holds a discounted product's original price, discounted price and product id as strings,
 * unchanged after construction.
 */
package com.sytevo.lantian.vhaiw

/**
 * 优惠商品
 */
class DiscountProductInfo(mOriginPrice: String, mDiscountPrice: String, mInforId: String) {

    val originPrice: String  /*原价*/

    val discountPrice: String /*优惠价格*/

    val inforId: String /*商品ID*/

    init {
        this.originPrice = mOriginPrice
        this.discountPrice = mDiscountPrice
        this.inforId = mInforId
    }

    /**
     * Prints fields under the constructor names, e.g. HYDiscountProductInfor{mOriginPrice='10',
     * mDiscountPrice='8', mInforId='p1'}.
     */
    override fun toString(): String {
        return "HYDiscountProductInfor{" +
                "mOriginPrice='" + originPrice + '\''.toString() +
                ", mDiscountPrice='" + discountPrice + '\''.toString() +
                ", mInforId='" + inforId + '\''.toString() +
                '}'.toString()
    }
}
