/*
 * Init result: the SyteVo platform on success, otherwise a ZRError.
 */
package com.sytevo.lantian.vhaiw

interface QKInitCallBack {
    fun initSuccess(platform : SyteVo)
    fun initFailure(error : ZRError)
}
