/*
 * Keeps integer counters per key in the private preference file morlia_facebook_cache, with
 * helpers that add to a counter, compare it or test reward bits.
 */
package com.sytevo.lantian.facebook

import android.content.Context
import com.sytevo.lantian.vhaiw.KHLog

internal object FacebookCache {

    @JvmStatic
    fun getCount(aContext: Context, key: String?): Int {
        val sp = aContext.getSharedPreferences("morlia_facebook_cache",
                Context.MODE_PRIVATE)
        return sp.getInt(key, 0)
    }

    @JvmStatic
    fun addCount(aContext: Context, key: String?, count: Int) {
        val sp = aContext.getSharedPreferences("morlia_facebook_cache",
                Context.MODE_PRIVATE)
        val editor = sp.edit()
        // Reads the current value before adding, so an absent key starts from 0: stored 2 plus
        // count 3 writes 5. apply saves asynchronously.
        val orgCnt = getCount(aContext, key)
        editor.putInt(key, orgCnt + count)
        editor.apply()
    }


    fun checkRed(aContext: Context, key: String?, expected: Int): Boolean {
        val cur = getCount(aContext, key)
        KHLog.info("checkRed  - args.==================$cur")
        return cur == expected
    }

    @JvmStatic
    fun hasFlag(context: Context?, reward: Int, flag: Int): Boolean {
        // True when reward and flag share any bit: reward 6 with flag 2 gives 2, true; with flag 1
        // gives 0, false.
        return (reward and flag) > 0
    }

}
