/*
 * Puts one translucent floating view over other apps through the WindowManager and shows a count
 * badge on it. show builds fresh layout params and a new FloatLayout, picks an overlay window type
 * for the API level, and adds the view at the left edge, halfway down the screen. The layout,
 * params, cached WindowManager and added flag live in this singleton, so show must run before hide
 * or updateDragFlag can do anything. The badge count is read from preferences, and show refreshes
 * it right after the view is added.
 */
package com.sytevo.lantian.vhaiw.floatwindow

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.sytevo.lantian.vhaiw.floatwindow.util.PreferenceUtils
import com.sytevo.lantian.vhaiw.floatwindow.view.FloatLayout

object FloatWindowHelper {
    /**
     * Holds the view from the most recent show; updateDragFlag returns early while this is null.
     */
    private var layout: FloatLayout? = null
    private var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Set once addView returns in show; hide removes the view only while this is true and the view
     * is still attached.
     */
    private var added: Boolean = false

    fun show(context: Context, listener: FloatMenuListener?) {
        val layoutParams = WindowManager.LayoutParams().also {
            this.layoutParams = it
        }

        val windowManager = getWindowManager(context)

        // The same params object goes both to the layout and to addView, so the layout can work
        // with the live window params.
        val floatLayout = FloatLayout(context).also {
            layout = it
            it.setFloatWindowListener(listener)
        }

        // Pick an overlay window type allowed on the running API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        } else if (Build.VERSION.SDK_INT >= 19) {
            val pkgName = context.packageName
            val result: Int = context.packageManager.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", pkgName)
            if (result == PackageManager.PERMISSION_GRANTED) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }


        layoutParams.format = PixelFormat.RGBA_8888
        // Not focusable, so key input keeps going to the app window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // With START or TOP gravity, x and y are offsets from the top-left corner.
        layoutParams.gravity = Gravity.START or Gravity.TOP

        val outMetrics = DisplayMetrics().also { c ->
            windowManager.run {
                defaultDisplay.getMetrics(c)
            }
        }

        val screenWidth = outMetrics.widthPixels
        val screenHeight = outMetrics.heightPixels

        layoutParams.x = 0
        // Places the view on the left edge at mid-height; for example, a height of 1920 px gives y
        // = 960.
        layoutParams.y = screenHeight / 2

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        floatLayout.setParams(layoutParams)
        floatLayout.alpha = 0.3f

        windowManager.addView(floatLayout, layoutParams)
        added = true
        // Runs after the view is added, so the badge matches the stored count from the first
        // frame.
        updateDragFlag(context)
    }

    fun hide() {
        // isAttachedToWindow exists only from API 19; on older versions the view is assumed to be
        // attached.
        val attached = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layout!!.isAttachedToWindow
        } else true
        if (added && attached) {
            windowManager?.removeView(layout)
        }
    }

    /**
     * Caches the service from the first context given; later calls reuse it whatever context they
     * pass.
     */
    private fun getWindowManager(context: Context): WindowManager {
        if (windowManager == null) {
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        return windowManager!!
    }

    fun updateDragFlag(context: Context) {
        val layout = this.layout ?: return
        // A count above 0 shows the badge with that number; 0 or a missing value hides it with
        // GONE.
        if (getObtainNumber(context) > 0) {
            layout.setDragFlagViewVisibility(View.VISIBLE)
            layout.setDragFlagViewText(getObtainNumber(context))
        } else {
            layout.setDragFlagViewVisibility(View.GONE)
        }
    }

    /**
     * The preference defaults to 0 when the key is absent, and the stored value is cast to Int.
     */
    private fun getObtainNumber(context: Context): Int =
            PreferenceUtils.get(context, "daytask_obtain_number", 0) as Int
}
