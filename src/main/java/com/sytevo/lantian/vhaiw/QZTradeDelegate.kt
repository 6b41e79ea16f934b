/*
 * Trade callbacks in success and failure pairs for product lookup, consumption and purchase;
 * purchase success hands over a mutable map, consumption a read-only one.
 */
package com.sytevo.lantian.vhaiw

interface QZTradeDelegate {
    // 获取产品成功
    fun requestProductsSuccess(aProducts : Array<BKProduct>)
    // 获取产品失败
    fun requestProductsFailure(aError: ZRError)
    // 消耗品成功
    fun consumeSuccess(aArgs : Map<String, Any>)
    // 消耗品错误
    fun consumeFailure(aError : ZRError)
    // 购买产品成功
    fun buyProductSuccess(aArgs : MutableMap<String, Any>)
    // 购买产品错误
    fun buyProductFailure(aError :  ZRError)
}
