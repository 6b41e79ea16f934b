/*
 * Callbacks a floating menu uses to report its lifecycle and item selections.
 */
package com.sytevo.lantian.vhaiw.floatwindow

interface FloatMenuListener {
    fun onShow()
    fun onDismiss()
    fun onReady()
    fun onCancel()
    fun didSelectItem(index: Int, type: String?)
}
