/*
 * Holds one product's store details, with the price also given in micro-units and a locale that
 * falls back to a default.
 */
package com.sytevo.lantian.vhaiw

class BKProduct(
    @get:JvmName("getIdentifierValue") val identifier: String,
    var type: String,
    locale: String?,
    val name: String,
    val description: String,
    val price: String,
    val currencyCode: String,
    val currencySymbol: String,
    val priceAmountMicros: Long,
    val internalNumber: String
) {

    val locale: String

    val floatPrice: Float
        get() = (priceAmountMicros / 1E6f)

    val isEnabled: Boolean
        get() = true

    fun getIdentifier(): String {
        return identifier
    }

    companion object {

        const val TYPE_GP = "gp"
        const val TYPE_GWP = "gwp"
        const val TYPE_web_pay = "mol"
        const val TYPE_MYCARD = "mycard"

        const val EX_MC_PT_USD = 0.032f
    }

    init {
        this.locale = if (locale == null || locale.length == 0) "zh-Hant" else locale
    }
}
