/*
 * Receives the outcome of a share: success, cancel or error.
 */
package com.sytevo.lantian.vhaiw

interface MKShareDelegate {
    fun onShareSuccess()
    fun onShareCancel()
    fun onShareError()
}
