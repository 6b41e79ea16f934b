/*
 * Loads country calling codes from a JSON asset chosen by the set-up language and shows them in a
 * single-choice dialog. It is a singleton reached through getInstance. loadPhoneCodes must run
 * before showPicker, because showPicker reads phoneCodes and displayNames, which only loading
 * fills. Parsing builds three index-aligned arrays. The dialog gets the display names together
 * with a listener that holds the codes array, so a chosen row's index maps straight to its code.
 * Choosing a row calls back at once, and the OK button only closes the dialog.
 */
package com.sytevo.lantian.vhaiw.platformapi

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.YQConstants
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PhoneCodePicker private constructor() : YQConstants {
    /**
     * Holds "+"-prefixed codes such as "+86". The three arrays share indices and stay null until a
     * load assigns them.
     */
    private var phoneCodes: Array<String?>? = null
    private var englishNames: Array<String?>? = null
    private var displayNames: Array<String?>? = null
    private val phoneCodesFileName = "mosdk_phone_codes.json"

    companion object Instance {
        @JvmField
        val instance: PhoneCodePicker = PhoneCodePicker()

        @JvmStatic
        fun getInstance() = instance

        /**
         * Maps the language to a file name. For example, "de-DE" gives
         * "mosdk_phone_codes_de-DE.json", while "en", a null language and any unlisted language
         * give "mosdk_phone_codes_en.json". The context!! throws on null.
         */
        private fun findPhoneCodesFile(context: Context?): String? {
            val language = SyteVo.getInstance().getSetUpLanguage(context!!)
            var file: String? = "mosdk_phone_codes_en"
            if (language != null) {
                when (language) {
                    "zh-Hant" -> file = "mosdk_phone_codes_zh-Hant"
                    "en" -> {}
                    "de-DE" -> file = "mosdk_phone_codes_de-DE"
                    "fr-CA" -> file = "mosdk_phone_codes_fr-CA"
                    "ko-KR" -> file = "mosdk_phone_codes_ko-KR"
                    "th-TH" -> file = "mosdk_phone_codes_th-TH"
                }
            }
            return "$file.json"
        }
    }

    /**
     * Preselects the first row whose code equals aDefaultCode, or row 0 when none matches. codes!!
     * throws if no codes have been loaded.
     */
    fun showPicker(aActivity: Activity, aDefaultCode: String, aPhoneCodePickerListener:(String) -> Unit) {
        var select = 0
        val codes = phoneCodes
        val names = displayNames
        for (i in codes!!.indices) {
            if (codes[i] == aDefaultCode) {
                select = i
                break
            }
        }
        val builder = AlertDialog.Builder(aActivity)

        val title = AppUtil.getStringRes(aActivity.applicationContext, "mosdk_form_select_phone_code_title")
        val ok = AppUtil.getStringRes(aActivity.applicationContext, "mosdk_form_select_phone_code_ok_btn_title")

        builder.setTitle(title)
        builder.setSingleChoiceItems(names, select, PhoneCodeSelectListener(aPhoneCodePickerListener, codes))
        builder.setPositiveButton(ok, DismissClickListener)
        builder.show()
    }

    fun loadPhoneCodes(aContext: Context) {
        loadPhoneCodesFrom(aContext, findPhoneCodesFile(aContext))
    }

    private fun loadPhoneCodesFrom(context: Context?, fileName: String?) {
        if (context == null || fileName == null) {
            KHLog.error("loadPhoneCodes invalid Context or invalid fileName")
            return
        }
        val sb = StringBuilder()
        try {
            val assetManager = context.assets
            BufferedReader(InputStreamReader(
                    assetManager.open(fileName))).use { bf ->
                var line: String?
                while (bf.readLine().also { line = it } != null) {
                    sb.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // If the asset could not be opened or is empty, nothing is assigned and any earlier arrays
        // stay as they were.
        val content = sb.toString()
        if (content.isNotEmpty()) {
            var root: JSONArray? = null
            try {
                root = JSONArray(content)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (root != null) {
                val len = root.length()
                phoneCodes = arrayOfNulls<String>(len)
                englishNames = arrayOfNulls<String>(len)
                displayNames = arrayOfNulls<String>(len)

                val codes = phoneCodes
                val englishs = englishNames
                val names = displayNames
                // An entry such as {"code":86,"en":"China"} gives the code "+86" and the display
                // name "China(+86)". An entry that fails to parse leaves nulls at its index, and
                // the selection listener ignores null codes.
                for (i in 0 until len) {
                    try {
                        val t = root[i] as JSONObject
                        codes!![i] = "+" + t.getInt("code")
                        englishs!![i] = t.getString("en")
                        names!![i] = englishs[i] + "(" + codes[i] + ")"
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } else {
                // When the text is not a valid JSON array, a fixed list of twelve codes and names
                // is used instead.
                phoneCodes = arrayOf<String?>("+86", "+1", "+44", "+82", "+66", "+852", "+853", "+886", "+65", "+49", "+33", "+81")
                englishNames = arrayOf<String?>("China", "United States of America", "United Kiongdom", "Korea", "Thailand", "Hongkong", "Macao", "Taiwan", "Singapore", "Germany", "France", "Japan")
                displayNames = Array(englishNames!!.size) { englishNames!![it] + "(" + phoneCodes!![it] + ")" }
            }
        }
    }

    /**
     * Looks up the code by the row index the dialog reports. This works because phoneCodes and
     * displayNames share indices.
     */
    private class PhoneCodeSelectListener(private val listener:(String) -> Unit, val phoneCodes: Array<String?>) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, index: Int) {
            val pcode = phoneCodes[index]
            if (pcode != null) {
                listener.invoke(pcode)
            }
        }
    }
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
        }
    }
}
