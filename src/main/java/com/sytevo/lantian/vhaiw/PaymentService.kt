/*
 * Describes a payment channel that can query products, start a payment, take a trade delegate and
 * a listener, and be released; each listener event names the service that raised it.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity

interface PaymentService {

    fun getName(): String?

    fun queryProducts(activity: Activity?, products: Array<BKProduct?>?)

    fun pay(actor: Activity?, payRequest: PayRequest?)

    fun setTradeDelegate(delegate: QZTradeDelegate?)

    fun setListener2(listener: PaymentListener?)

    fun release()

    interface PaymentListener {
        fun onInit(entry: PaymentService?)
        fun onLogin(entry: PaymentService?)
        fun onPay(entry: PaymentService?)
        fun onLogout(entry: PaymentService?)
        fun onExit(entry: PaymentService?)
        fun onError(entry: PaymentService?)
    }
}
