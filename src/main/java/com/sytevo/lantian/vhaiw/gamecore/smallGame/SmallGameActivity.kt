/*
 * Full-screen activity without a title bar that shows a configured web page in a WebView with
 * JavaScript enabled. onCreate reads both the screen orientation and the page URL from SyteVo
 * settings. The back key is swallowed, so it cannot close the page.
 */
package com.sytevo.lantian.vhaiw.gamecore.smallGame

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants

class SmallGameActivity : Activity(), YQConstants {

    override fun onCreate(aSavedInstanceState: Bundle?) {
        super.onCreate(aSavedInstanceState)
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val syteVo = SyteVo.getInstance()
        // Defaults to -1, Android's value for an unspecified orientation, when the key is absent.
        val screenOrient = syteVo.getInt("mosdk_app_screen_modifiers", -1)
        KHLog.info("MOActivity orient: $screenOrient")
        requestedOrientation = screenOrient
        setContentView(R.layout.mosdk_game_controll_small_game_activity)
        val webview = findViewById<WebView>(R.id.mosdk_game_control_small_game_webview)
        val settings = webview.settings
        settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        webview.webViewClient = WebViewClient()
        val url = syteVo.getValue("mosdk_game_control_small_game_url")
        // With no URL configured, the WebView stays blank.
        if (url != null) {
            KHLog.info("mosdk: small Game url = $url")
            webview.loadUrl(url)
        }
    }

    override fun onKeyDown(aKeyCode: Int, aEvent: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == aKeyCode) {
            return true
        }
        return super.onKeyDown(aKeyCode, aEvent)
    }
}
