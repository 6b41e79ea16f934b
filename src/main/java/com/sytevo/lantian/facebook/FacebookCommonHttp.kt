/*
 * Sends a generic activity request to /platform/activity/commonacitvity and hands the raw reply to
 * the listener. request url-encodes the activity, package, role and server ids, adds the app id
 * and user id as given plus the app suffix, shows a loading indicator on the activity and then
 * sends. deliverResult shows the server's error code on result 500200 and otherwise passes the
 * object through unparsed.
 */
package com.sytevo.lantian.facebook

import com.sytevo.lantian.vhaiw.ActivityDataLoader
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Unlike the Facebook requests, the activity here is non-null and typed QWActivity, which request
 * needs for showLoading.
 */
internal class FacebookCommonHttp(private val activity: QWActivity) : ActivityDataLoader(), YQConstants {

    init {
        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        initialize(activity, host, port, "/platform/activity/commonacitvity")
    }


    fun request(moAppID: String,
                              activityId: String?,
                              packName: String?,
                              userId: String,
                              roleId: String?,
                              serverId: String?) {
        val data = HashMap<String, String>()
        data["app"] = moAppID
        data["activityId"] = AppUtil.urlEncode(activityId)
        data["package"] = AppUtil.urlEncode(packName)
        data["userId"] = userId
        data["gameUserId"] = AppUtil.urlEncode(roleId)
        data["serverId"] = AppUtil.urlEncode(serverId)
        val gameSuffix = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix")
        data["gameSuffix"] = gameSuffix ?: ""
        // The indicator is shown before sending, so it is already visible while the reply is
        // pending.
        activity.showLoading("")
        request(data)
    }

    @Throws(JSONException::class)
    override fun deliverResult(i: Int, o: Any?) {
        if (500200 == i) {
            val objData = o as Map<String, Any>
            val code = objData["code"] as Int?
            val msg = objData["message"] as String?
            KHLog.info("mosdk:FacebookOnshareHttp code = %d | message = %s", code, msg)
            // code must be an Int in the map; the !! throws if it is absent, and the listener is
            // not called on this path.
            AppUtil.showErrorCode(this.activity, code!!)
            return
        }

        KHLog.info("protected void onParseJson(int aRet, Object aObj) throws JSONException ")

        val callback = getListener()
        callback?.onResult(i, o)
    }
}
