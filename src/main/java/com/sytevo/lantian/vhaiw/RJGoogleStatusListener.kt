package com.sytevo.lantian.vhaiw

/**
 * Google 服务状态的回调接口
 */
interface RJGoogleStatusListener {
    /**
     * Google 服务初始化完成
     */
    fun onGoogleServerSetup(isSuccess: Boolean, aError: ZRError?)
}
