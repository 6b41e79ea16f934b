/*
 * Copies each title a page reports in the WebView into the given TextView, after the default
 * handling.
 */
package com.sytevo.lantian.vhaiw.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView

class TitleChromeClient constructor(private val textView: TextView) : WebChromeClient() {
    override fun onReceivedTitle(aView: WebView, aTitle: String) {
        super.onReceivedTitle(aView, aTitle)
        textView.text = aTitle
    }
}
