package com.sytevo.lantian.vhaiw.wyzf

//监听到用户选择支付方式时候回调。
interface SelectPayStyleListener {
    fun onPayStyleSlotD()
    fun onPayStyleSlotE()
    fun onPayStyleSlotF()
    fun onPayStyleSlotG()
    fun onPayStyleN()
    fun onPayStyleB()
    fun onPayStyleC()
    fun onPayStyleD()
    fun onPayStyleE()
    fun onPayStyleF()
    fun onPayStyleG()
    fun onPayStyleDefault()
}
