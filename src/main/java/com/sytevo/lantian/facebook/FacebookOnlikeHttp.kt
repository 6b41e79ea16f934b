/*
 * Reports a like count for a game role and returns the server's result value. request sends role,
 * server, locale and extra url-encoded, plus likenum and the app suffix. An error result 500200
 * goes to the listener's onError as a ZRError rather than being shown by AppUtil. Other replies
 * are read inside try blocks, so a bad reply is logged instead of thrown.
 */
package com.sytevo.lantian.facebook

import android.app.Activity
import com.sytevo.lantian.vhaiw.ActivityDataRequester
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.TQGameUser
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

internal class FacebookOnlikeHttp(aActivity: QWActivity?) : ActivityDataRequester(), YQConstants {
    private val activity: Activity?

    init {
        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        this.activity = aActivity
        initialize(aActivity, host, port, "/platform/activity/facebook/onlike")
    }

    fun request(aUserId: String, sessionId: String?, mGameUser: TQGameUser, likeNum: Int) {
        val data = HashMap<String, String>()
        data["userid"] = aUserId
        data["gameuserid"] = AppUtil.urlEncode(mGameUser.getRoleId())   //角色id
        data["serverid"] = AppUtil.urlEncode(mGameUser.getServerId())   //服务器id
        data["locale"] = AppUtil.urlEncode(mGameUser.getLocale())       //当前的语言
        data["extra"] = AppUtil.urlEncode(mGameUser.getExtra())         //自定义数据
        // Turned into text by string concatenation and not url-encoded: 3 becomes "3".
        data["likenum"] = "" + likeNum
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
            val errorCode = code!!
            val callback = getListener()
            callback?.onError(ZRError(errorCode, msg))
            return
        }
        try {
            val json = o as JSONObject
            var res: Any? = null
            // A reply without result makes json.get throw, which is swallowed, so res stays null
            // and the listener still gets onResult with null.
            try {
                res = json.get("result")
            } catch (e: Exception) {

            }

            val callback = getListener()
            callback?.onResult(i, res)
        } catch (e: Exception) {
            KHLog.info(" FacebookOnlikeHttp  onParseJson " + e)
        }
    }
}
