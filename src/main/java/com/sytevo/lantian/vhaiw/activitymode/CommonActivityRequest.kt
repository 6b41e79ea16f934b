/*
 * Sends the common-activity request to the host and port configured in SyteVo, with the app,
 * campaign, user, role and server IDs as parameters. deliverResult routes the reply: code 500200
 * shows the server's error code, code 0 goes to the listener, and any other code is dropped.
 */
package com.sytevo.lantian.vhaiw.activitymode

import com.sytevo.lantian.vhaiw.ActivityDataRequester
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * 通用的活动请求
 */
class CommonActivityRequest(aActivity: QWActivity) : ActivityDataRequester(), YQConstants {

    private var activity: QWActivity? = null

    init {
        this.activity = aActivity

        // Host and port are read once, at construction, so later changes in SyteVo do not affect
        // this instance.
        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        initialize(aActivity, host, port, "/platform/activity/commonacitvity")
    }


    public fun requestActivity(moAppID: String, activityID: String?, packageName: String?, userID: String, gameUserID: String?, serverID: String?) {
        val params = HashMap<String, String>()
        params.put("app", moAppID)
        // Campaign, role and server IDs are URL-encoded, while app and userId are sent as given.
        params.put("activityId", AppUtil.urlEncode(activityID))
        params.put("userId", userID)
        params.put("gameUserId", AppUtil.urlEncode(gameUserID))
        params.put("serverId", AppUtil.urlEncode(serverID))
        request(params)
    }

    override fun deliverResult(code: Int, result: Any?) {

        // For code 500200, result must be a map with an Int under "code".
        if (500200 == code) {
            var ret = result as HashMap<String, Any>;
            val retCode = ret.get("code") as Int

            AppUtil.showErrorCode(activity!!, retCode)
        } else if (code == 0) {   // 成功

            val listener = getListener();
            if (listener != null) {
                listener.onResult(code, result)
            }

        }

    }



}
