/*
 * Wraps Android logging under one tag at debug, warning and error levels, each with a plain-text
 * and a format-string overload. A message is dropped when it is null or empty, or when the SDK's
 * log switch is off. Every overload except plain error() puts a random filler from
 * getRandomString() before the message.
 */
package com.sytevo.lantian.vhaiw

import android.util.Log
import java.util.Random

object KHLog {

    const val TAG = "MOSDK"

    private val isDebugTest = true

    const val allChars = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890"
    private val numberRandom = Random()


    @JvmStatic
    fun info(aText: String?) {
        if (aText == null || aText.length == 0)
            return

        if (SyteVo.getInstance().isSdkLogEnable) {
            Log.d(TAG, getRandomString() + aText)
        }
    }


    @JvmStatic
    fun info(aFmt: String?, vararg aArgs: Any?) {
        var fmt: String? = null
        try {
            // A null format or bad arguments throw here; the exception text is logged at once
            // without checking the SDK switch, and fmt stays null, so the message is skipped.
            fmt = String.format(aFmt!!, *aArgs)
        } catch (exp: Exception) {
            Log.d(TAG, exp.toString())
        }

        if (fmt == null || fmt.length == 0)
            return

        if (SyteVo.getInstance().isSdkLogEnable) {
            Log.d(TAG, getRandomString() + fmt)
        }
    }


    @JvmStatic
    fun warning(aText: String?) {
        if (aText == null || aText.length == 0)
            return

        if (SyteVo.getInstance().isSdkLogEnable) {
            Log.w(TAG, getRandomString() + aText)
        }
    }


    @JvmStatic
    fun warning(aFmt: String?, vararg aArgs: Any?) {
        var fmt: String? = null
        try {
            fmt = String.format(aFmt!!, *aArgs)
        } catch (exp: Exception) {
            Log.w(TAG, exp.toString())
        }

        if (fmt == null || fmt.length == 0)
            return

        if (SyteVo.getInstance().isSdkLogEnable) {
            Log.w(TAG, getRandomString() + fmt)
        }
    }


    @JvmStatic
    fun error(aText: String?) {
        if (aText == null || aText.length == 0)
            return

        if (SyteVo.getInstance().isSdkLogEnable) {
            Log.e(TAG, aText)
        }
    }


    @JvmStatic
    fun error(aFmt: String?, vararg aArgs: Any?) {
        var fmt: String? = null
        try {
            fmt = String.format(aFmt!!, *aArgs)
        } catch (exp: Exception) {
            Log.e(TAG, exp.toString())
        }

        if (fmt == null || fmt.length == 0)
            return

        if (SyteVo.getInstance().isSdkLogEnable) {
            Log.e(TAG, getRandomString() + fmt)
        }
    }

    // Random filler of 10 to 29 characters, framed by spaces, put before each log message
    private fun getRandomString(): String {
        // Values 0 through 10 all become 10, so 10 comes up with an 11 in 30 chance; for example,
        // 4 gives 10 letters and a 12-character prefix.
        var num = numberRandom.nextInt(30)
        if (num <= 10) {
            num = 10
        }
        val stringBuffer = StringBuffer(" ")
        for (n in 0 until num) {
            // 62 is the length of allChars, so every index is valid.
            val number = numberRandom.nextInt(62)

            stringBuffer.append(allChars.get(number))

        }
        stringBuffer.append(" ")
        return stringBuffer.toString()
    }
}
