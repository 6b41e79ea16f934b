/*
 * Tells the server that a game role shared to Facebook. request sends the user id, the url-encoded
 * role, server, locale and extra fields, and the app suffix. deliverResult shows the error code
 * for result 500200 and otherwise calls the listener with a null payload, ignoring the reply body.
 */
package com.sytevo.lantian.facebook

import android.app.Activity
import com.sytevo.lantian.vhaiw.ActivityDataRequester
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.TQGameUser
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONException

internal class FacebookOnshareHttp(aActivity: QWActivity?) : ActivityDataRequester(), YQConstants {

    private val activity: Activity?

    init {
        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        this.activity = aActivity
        initialize(aActivity, host, port, "/platform/activity/facebook/onshare")
    }


    fun request(aUserId: String, sessionId: String?, mGameUser: TQGameUser) {
        val data = HashMap<String, String>()
        data["userid"] = aUserId                                        //sdk的用户Id
        data["gameuserid"] = AppUtil.urlEncode(mGameUser.getRoleId())   //角色id
        data["serverid"] = AppUtil.urlEncode(mGameUser.getServerId())   //服务器id
        data["locale"] = AppUtil.urlEncode(mGameUser.getLocale())       //当前的语言
        data["extra"] = AppUtil.urlEncode(mGameUser.getExtra())         //自定义数据
        val gameSuffix = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix")
        data["gameSuffix"] = gameSuffix ?: ""
        request(data)
    }


    @Throws(JSONException::class)
    override fun deliverResult(i: Int, o: Any?) {
        if (500200 == i) {
            val objData = o as Map<String, Any>
            val code = objData["code"] as Int?
            val msg = objData["message"] as String?
            KHLog.info("mosdk:FacebookOnshareHttp code = %d | message = %s", code, msg)
            // The !! throws if the map has no code; the listener is not called on the error path.
            AppUtil.showErrorCode(this.activity, code!!)
            return
        }
        val callback = getListener()
        // The success callback carries no data, so listeners treat the call itself as the signal.
        callback?.onResult(i, null)
    }
}
