/*
 * Receives either a result code with its payload, or an error.
 */
package com.sytevo.lantian.vhaiw

interface ResultCallback2 {

    fun onResult(code: Int, data: Any?)

    fun onError(error: ZRError?)

}
