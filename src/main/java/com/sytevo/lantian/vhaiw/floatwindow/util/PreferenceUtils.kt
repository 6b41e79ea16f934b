/*
 * Reads a value from the private "mosdk" SharedPreferences file, choosing the typed getter from
 * the runtime type of the default.
 */
package com.sytevo.lantian.vhaiw.floatwindow.util

import android.content.Context

/**
 * 悬浮窗的 SharedPreferences 读取
 */
object PreferenceUtils {
    private const val FILE_NAME = "mosdk"

    /**
     * 按默认值的类型读取
     */
    @JvmStatic
    fun get(context: Context, key: String, defaultValue: Any): Any {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // A default of another type, such as a Double, is returned without reading; a stored value
        // whose type differs from the default's makes the typed getter throw ClassCastException.
        return when (defaultValue) {
            is String -> sp.getString(key, defaultValue) ?: defaultValue
            is Int -> sp.getInt(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            else -> defaultValue
        }
    }
}
