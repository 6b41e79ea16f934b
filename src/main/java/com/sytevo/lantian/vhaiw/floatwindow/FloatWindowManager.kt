/*
 * Process-wide singleton that starts and stops the floating-window service. start stores the menu
 * listener before starting the service, so the listener can already be read through menuListener
 * when the service starts.
 */
package com.sytevo.lantian.vhaiw.floatwindow

import android.content.Context
import android.content.Intent
import com.sytevo.lantian.vhaiw.floatwindow.service.FloatWindowService

class FloatWindowManager private constructor() {
    private var listener: FloatWindowListener? = null

    var menuListener: FloatMenuListener? = null
        private set

    fun setListener(listener: FloatWindowListener?) {
        this.listener = listener
    }

    fun start(context: Context, menuListener: FloatMenuListener?) {
        this.menuListener = menuListener
        context.startService(Intent(context, FloatWindowService::class.java))
    }

    fun stop(context: Context) {
        context.stopService(Intent(context, FloatWindowService::class.java))
    }

    companion object {
        val instance = FloatWindowManager()

        @JvmStatic
        fun getSharedInstance() = instance
    }
}
