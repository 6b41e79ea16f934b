/*
 * Fetches the Facebook like-activity state for a user and turns the reply into three reward tiers.
 * The constructor registers host, port and path with the inherited requester. request builds the
 * parameter map and sends it. deliverResult either shows the error code of a 500200 result or
 * builds LikeRewardInfo objects for the listener.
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
import org.json.JSONObject

internal class FacebookActivityHttp(aActivity: QWActivity?) : ActivityDataRequester(), YQConstants {
    /**
     * Kept so the error path can pass it to AppUtil.showErrorCode.
     */
    private val activity: Activity?

    init {
        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        activity = aActivity
        initialize(aActivity, host, port, "/platform/activity/facebook/activity")
    }


    fun request(aUserId: String, sessionId: String?, mGameUser: TQGameUser) {
        val data = HashMap<String, String>()
        data["userid"] = aUserId
        // Only the server id is url-encoded; the user id goes in as given, and a missing app
        // suffix is sent as an empty string.
        data["serverid"] = AppUtil.urlEncode(mGameUser.getServerId())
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
            KHLog.info("mosdk:FacebookActivityHttp code = %d | message = %s", code, msg)
            // The map must hold an Int under code: the !! throws if it is absent, and the listener
            // is not called on this path.
            AppUtil.showErrorCode(this.activity, code!!)
            return
        }

        // Any other result must be a JSONObject with objects under 1, 2 and 3 and an Int under
        // fblike; a missing key or another type throws before the listener runs.
        val json = o as JSONObject

        val one = json.get("1") as JSONObject
        val two = json.get("2") as JSONObject
        val three = json.get("3") as JSONObject
        val fblike = json.get("fblike") as Int

        val activityData = HashMap<String, Any>()
        val item_one = LikeRewardInfo()
        item_one.parseJson(one)
        // fblike is stored only on tier 1, so tiers 2 and 3 keep fbLike 0.
        item_one.fbLike = fblike
        val item_two = LikeRewardInfo()
        item_two.parseJson(two)
        val item_three = LikeRewardInfo()
        item_three.parseJson(three)
        activityData["1"] = item_one
        activityData["2"] = item_two
        activityData["3"] = item_three

        val callback = getListener()
        callback?.onResult(i, activityData)


    }
}
