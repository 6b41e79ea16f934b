/*
 * Reports to the server which Facebook ids a game role invited and returns the list of integers
 * the server sends back. request fills user, role, server, locale and extra fields, joins the
 * url-encoded invitee ids with commas and sends them as inviteto, together with the app suffix.
 * deliverResult either shows the error code for result 500200 or reads the list array into an
 * ArrayList of Int for the listener.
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class FacebookOninviteHttp(aActivity: QWActivity?) : ActivityDataRequester(), YQConstants {
    private val activity: Activity?

    init {
        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        this.activity = aActivity
        initialize(aActivity, host, port, "/platform/activity/facebook/oninvite")
    }

    fun request(aUserId: String, sessionId: String?, mGameUser: TQGameUser, to: List<String>) {
        val data = HashMap<String, String>()
        data["userid"] = aUserId
        data["gameUserid"] = AppUtil.urlEncode(mGameUser.getRoleId())
        data["serverid"] = AppUtil.urlEncode(mGameUser.getServerId())
        data["locale"] = AppUtil.urlEncode(mGameUser.getLocale())
        data["extra"] = AppUtil.urlEncode(mGameUser.getExtra())

        // comma-separated list of invited ids
        var ids = ""
        // Each id is encoded on its own, and a comma goes before every id once the string is
        // non-empty: [a, b] gives a,b, and an empty list sends an empty string.
        run {
            var i = 0
            val len = to.size
            while (i < len) {
                if (ids != "") {
                    ids += ","
                }
                ids += AppUtil.urlEncode(to[i])
                ++i
            }
        }
        data["inviteto"] = ids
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
            KHLog.info("mosdk:FacebookOninviteHttp code = %d | message = %s", code, msg)
            // The !! throws if the error map has no code; this path returns without calling the
            // listener.
            AppUtil.showErrorCode(this.activity, code!!)
            return
        }

        val json = o as JSONObject
        // The reply must hold an array under list whose entries read as ints; otherwise a
        // JSONException is thrown and the listener gets nothing.
        val inviteList = json.get("list") as JSONArray
        val dataList = ArrayList<Int>()
        val size = inviteList.length()
        var i_ = 0
        while (i_ < size) {
            val item = inviteList.getInt(i_)
            dataList.add(item)
            ++i_
        }
        val callback = getListener()
        callback?.onResult(i, dataList)
    }
}
