/*
 * Callbacks for third-party login and logout results; failures also carry a ZRError.
 */
package com.sytevo.lantian.vhaiw

interface AuthListener{
    /** 认证授权成功通知  */
    fun authLoginSuccess(aAuth: KHAuth?)

    /** 认证授权失败通知  */
    fun authLoginFailure(aAuth: KHAuth?, aError: ZRError?)

    /** 用户取消授权登录回调  */
    fun authLoginCancelled(aAuth: KHAuth?)

    /** 第三方登出成功通知  */
    fun authLogoutSuccess(aAuth: KHAuth?)

    /** 第三方登出失败通知  */
    fun authLogoutFailure(aAuth: KHAuth?, aError: ZRError?)
}
