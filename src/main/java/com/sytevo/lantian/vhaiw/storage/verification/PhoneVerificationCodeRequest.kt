/*
 * Sends account, area code, phone number and verification code, plus the app suffix from SyteVo,
 * to an all-lowercase checkverificationcode path. Host and port come from the same singleton when
 * the object is built. The reply is handed to the listener through deliverResult.
 */
package com.sytevo.lantian.vhaiw.storage.verification

import android.app.Activity
import com.sytevo.lantian.vhaiw.ActivityDataRequester
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.ui.QWActivity

class PhoneVerificationCodeRequest(activity: QWActivity) : ActivityDataRequester() {
    private val activity: Activity = activity

    init {
        val host: String = SyteVo.getInstance().getmRequestHost() ?: ""
        val port = SyteVo.getInstance().getmRequestPort()
        initialize(
            activity,
            host,
            port,
            "/platform/phone/new/checkverificationcode"
        )
    }
    fun submitPhoneCode(
            account: String?, phoneNumber: String?,
            phoneCode: String, verificationCode: String?
        ) {
            val param = hashMapOf<String, String>()
            param["account"] = AppUtil.urlEncode(account)
            param["areaCode"] = AppUtil.urlEncode(
                phoneCode
                    .let {
                        if (it.startsWith("+")) {
                            it.substring(1)
                        } else {
                            it
                        }
                    }
            )
            param["phoneNumber"] = AppUtil.urlEncode(phoneNumber)
            param["verificationcode"] = AppUtil.urlEncode(verificationCode)
            // The suffix is added without URL encoding, and an empty string is used when SyteVo
            // has no value for it.
            param["gameSuffix"] = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""
            requestAsync(param, false)
        }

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
