/*
 * Loads every navigated URL in the same WebView and reports it handled.
 */
package com.sytevo.lantian.vhaiw.ui

import android.webkit.WebView
import android.webkit.WebViewClient

class UrlWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(aView: WebView, aURL: String): Boolean {
        aView.loadUrl(aURL)
        return true
    }
}
