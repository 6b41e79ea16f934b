/*
 * Shows a web page in a WebView, taking the address from the "urlforload" extra that
 * DLActivityDialog sets.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

class HNWLoaderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_web_loader_layout)
        val intent = getIntent()
        val bundle = intent.getExtras()
        // Throws if the activity is started without extras; a missing or empty URL falls back to a
        // fixed default.
        var urlStr = bundle!!.getString("urlforload")
        if (urlStr == null || urlStr.length == 0) {
            urlStr = "https://www.baidu.com"
        }
        val webview = findViewById<WebView>(R.id.mosdk_id_web_loader_activity)
        val webvSet = webview.settings
        webvSet.javaScriptEnabled = true
        // Keeps link navigation inside this WebView.
        webview.webViewClient = WebViewClient()

        webview.loadUrl(urlStr)

    }
}
