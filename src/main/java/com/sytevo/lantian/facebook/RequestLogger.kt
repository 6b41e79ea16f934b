/*
 * Request callback that only logs: a fixed message on finish, or the error text on failure.
 */
package com.sytevo.lantian.facebook

import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.ResultCallback2
import com.sytevo.lantian.vhaiw.ZRError

internal class RequestLogger : ResultCallback2 {
    override fun onResult(code: Int, data: Any?) {
        KHLog.info("onRequestFinish")
    }

    override fun onError(e: ZRError?) {
        KHLog.info("onRequestError" + e)
    }
}
