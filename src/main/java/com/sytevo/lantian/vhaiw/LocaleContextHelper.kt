/*
 * Returns a Context whose resources use the given locale, built from a copy of the base
 * configuration so the base context is left unchanged.
 */
package com.sytevo.lantian.vhaiw

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * 按语言包装 Context
 */
object LocaleContextHelper {
    fun wrap(base: Context, locale: Locale): Context? {
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }
}
