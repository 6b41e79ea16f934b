/*
 * Callbacks for the user's choice of pay style. The adapter calls one of them for each button
 * click, picked by that button's pay style code.
 */
package com.sytevo.lantian.vhaiw.wyzf

//监听到用户选择支付方式时候回调。
interface SelectPayStyleListener {
    fun onPayStyleH()
    fun onPayStyleM()
    fun onPayStyleJ()
    fun onPayStyleL()
    fun onPayStyleN()
    fun onPayStyleB()
    fun onPayStyleC()
    fun onPayStyleD()
    fun onPayStyleE()
    fun onPayStyleF()
    fun onPayStyleG()
    fun onPayStyleDefault()
}
