/*
 * Asks the server to send a verification code to a phone number, with the same request for
 * sign-up, binding and password recovery. Construction points the inherited requester at the SDK's
 * host and port and this endpoint. send, or either of its two aliases, builds the form and fires
 * it asynchronously. deliverResult then maps the answer to the listener in the same three cases as
 * the reset request, and CheckNumberRequest is only another name for this class.
 */
package com.sytevo.lantian.vhaiw.storage.verification

import android.app.Activity
import com.sytevo.lantian.vhaiw.ActivityDataRequester
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * 请求服务器发送手机验证码（注册、绑定、找回密码）
 */
class SendCodeTask(activity: QWActivity) : ActivityDataRequester(), YQConstants {
    private val activity: Activity = activity

    init {
        val host: String = SyteVo.getInstance().getmRequestHost() ?: ""
        val port = SyteVo.getInstance().getmRequestPort()
        initialize(
            activity,
            host,
            port,
            "/platform/phone/new/sendPhoneVerificationCode"
        )
    }

    fun send(account: String?, phoneNumber: String?, phoneCode: String) {
        val param = hashMapOf<String, String>()
        param["account"] = AppUtil.urlEncode(account)
        // The area code is sent without one leading plus sign: "+1" becomes "1", while "1" is sent
        // as given.
        param["areaCode"] = AppUtil.urlEncode(phoneCode.let {
            if (it.startsWith("+")) {
                it.substring(1)
            } else {
                it
            }
        })
        param["phoneNumber"] = AppUtil.urlEncode(phoneNumber)
        // gameSuffix is read from the SDK's value store and is not URL-encoded, and an absent
        // value is sent as an empty string.
        param["gameSuffix"] = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""
        requestAsync(param, false)
    }

    /**
     * sendCode and requestCode only forward to send, so callers may use any of the three names
     * with the same result.
     */
    fun sendCode(account: String?, phoneNumber: String?, phoneCode: String) = send(account, phoneNumber, phoneCode)

    fun requestCode(account: String?, phoneNumber: String?, phoneCode: String) = send(account, phoneNumber, phoneCode)

    override fun deliverResult(errCode: Int, result: Any?) {
        if (errCode == 0) {
            listener?.onResult(errCode, result)
        } else if (500200 == errCode) {
            val stringHashMap = result as HashMap<String, Any>
            val errCod = stringHashMap["code"] as Int
            val tips = AppUtil.getServerErrorMessage(activity, errCod)
            listener?.onError(ZRError(errCode, tips))
        } else {
            listener?.onError(ZRError(errCode, ""))
        }
    }
}

/**
 * 找回密码时获取手机验证码，与注册、绑定是同一请求
 */
typealias CheckNumberRequest = SendCodeTask
