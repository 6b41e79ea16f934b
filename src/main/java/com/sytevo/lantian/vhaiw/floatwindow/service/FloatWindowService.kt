/*
 * Ties the floating window to this service's lifetime: creating the service shows the window with
 * the shared FloatWindowManager's menu listener, and destroying it hides the window.
 */
package com.sytevo.lantian.vhaiw.floatwindow.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.sytevo.lantian.vhaiw.floatwindow.FloatWindowHelper
import com.sytevo.lantian.vhaiw.floatwindow.FloatWindowManager

/**
 * 悬浮窗服务: 创建时显示悬浮窗, 销毁时隐藏悬浮窗
 */
class FloatWindowService : Service() {

    /**
     * The service is started, not bound: binding gives null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        FloatWindowHelper.show(this, FloatWindowManager.getSharedInstance().menuListener)
    }

    override fun onDestroy() {
        FloatWindowHelper.hide()
        super.onDestroy()
    }
}
