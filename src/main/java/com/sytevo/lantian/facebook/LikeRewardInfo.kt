/*
 * Holds one reward tier of the like activity, parsed from a JSON object: reward entries, a list of
 * ints under ureward, the counters num and nmax, and an fbLike value that the caller sets rather
 * than the parser.
 */
package com.sytevo.lantian.facebook

import com.sytevo.lantian.vhaiw.KHLog
import org.json.JSONException
import org.json.JSONObject

class LikeRewardInfo {
    val rewards: MutableList<HashMap<String, String>> = ArrayList()
    var ureward: MutableList<Int> = ArrayList()
    var num: Int = 0
        private set
    var nmax: Int = 0
        private set
    var fbLike: Int = 0

    @Throws(JSONException::class)
    fun parseJson(likeList: JSONObject) {
        val rewardArray = likeList.getJSONArray("reward")
        val urewardArray = likeList.getJSONArray("ureward")
        var obj: HashMap<String, String>
        var i = 0
        val len = rewardArray.length()
        while (i < len) {
            obj = HashMap<String, String>()
            val reward = rewardArray.getJSONObject(i)
            val title = reward.getString("title")
            val content = reward.getString("content")
            // This local num is the entry's value as a string and shadows the property; getString
            // returns numeric values as text too.
            val num = reward.getString("num")
            obj["title"] = title
            obj["content"] = content
            obj["num"] = num
            rewards.add(obj)
            i++
        }
        num = likeList.getInt("num")
        nmax = likeList.getInt("nmax")
        KHLog.info("strNum:========================%d:%d\n", num, nmax)
        for (index in 0 until urewardArray.length()) {
            val data = urewardArray.getInt(index)
            ureward.add(data)
        }
    }
}
