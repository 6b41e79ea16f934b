/*
 * Two billing kinds, each carrying a string code equal to its name.
 */
package com.sytevo.lantian.vhaiw

enum class KHBillingType private constructor(val mOBillingType: String) {

    gp("gp"), gwp("gwp")
}
