/*
 * Shows a web page in a form with a title bar, a back button and a close button, and reports user
 * actions to a listener. The constructor reads the listener and the start URL from the argument
 * map. It then wires the buttons, the title-following chrome client and in-view link handling,
 * turns on JavaScript, calls the listener's onCreate and loads the URL. The back key, back press
 * and back button all go to onBack, and the close button goes to onClose; both only forward to the
 * listener. The annotated methods let page script load pages, run statements, step through
 * history, show toasts, toggle the buttons, set the title and send messages to the listener.
 */
package com.sytevo.lantian.vhaiw.ui

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import java.util.HashMap

/**
 * aActivity must not be null, because the !! throws before the form is built.
 */
class MOWebForm constructor(aActivity: QWActivity?
                            , aArgs: HashMap<String, Any>) : BaseForm(aActivity!!), YQConstants {
    private var mListener: Listener? = null
        private set

    private var mBack: ImageButton? = null
        private set
    private var mClose: ImageButton? = null
        private set
    private var mTitleView: TextView? = null
            private set
    private var mWebView: WebView? = null
            private set

    ////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// Public Interfaces ////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
    interface Listener {
        fun onCreate(aForm: MOWebForm)
        fun onMessage(aForm: MOWebForm, aMessage: String?)
        fun onBack(aForm: MOWebForm)
        fun onClose(aForm: MOWebForm)
    }

    init {
        setContentView(R.layout.mosdk_platform_web)
        // Reads the listener from "arg.listener" and the URL from "arg.url". If either is missing
        // or has the wrong type, no view is looked up, so every view field stays null.
        val listener = aArgs["arg.listener"]
        if(listener is Listener) {
            mListener = listener
            val url = aArgs["arg.url"]
            // An empty URL still builds the views and calls onCreate, but it loads no page.
            if(url is String) {

                mBack = findViewById(R.id.mosdk_id_back)
                mBack!!.setImageDrawable(ImageLoader.getDrawable(context, "mosdk_platform_back"))
                mBack!!.setOnClickListener { onBack() }

                mClose = findViewById(R.id.mosdk_id_close)
                mClose!!.setImageDrawable(ImageLoader.getDrawable(context, "mosdk_platform_close"))
                mClose!!.setOnClickListener { onClose() }

                mTitleView = findViewById(R.id.mosdk_tb_title)
                mWebView = findViewById(R.id.mosdk_wv_web)

                // The title view follows each page's reported title, and links open inside this
                // same WebView.
                mWebView!!.setWebChromeClient(TitleChromeClient(mTitleView!!))
                mWebView!!.setWebViewClient(UrlWebViewClient())

                val settings = mWebView!!.getSettings()
                settings.setJavaScriptEnabled(true)

                // Runs after the views are ready but before the first load, so the listener gets a
                // fully wired form with no page requested yet.
                listener.onCreate(this)

                if(url.isNotEmpty()) {
                    load(url)
                }
            }
            else {
                KHLog.info("WebForm.<ApplicationInit>: invalid url")
            }
        }
        else {
            KHLog.info("WebForm.<ApplicationInit>: invalid listener")
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Overrides /////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
    override fun onKeyDown(aKeyCode: Int, aEvent: KeyEvent): Boolean {
        // Consumes the back key by returning true. The listener decides what back means; the web
        // history is not stepped back here.
        if (KeyEvent.KEYCODE_BACK == aKeyCode) {
            onBack()
            return true
        }
        return super.onKeyDown(aKeyCode, aEvent)
    }

    override fun onBackPressed() {
        onBack()
    }

    ////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////// JavascriptInterface Implement ///////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// Actions >>>
    @android.webkit.JavascriptInterface
    fun load(aURL: String?) {
        // A null or empty URL is ignored.
        if(aURL == null || aURL.isEmpty()) {
        }
        else {
            mWebView?.loadUrl(aURL!!)
        }
    }

    @android.webkit.JavascriptInterface
    fun javascript(aStmt: String?)
    {
        // Runs the statement in the current page by loading it as a javascript: URL. Nothing
        // happens if the WebView was never created.
        mWebView?.loadUrl("javascript:" + aStmt)
    }

    @android.webkit.JavascriptInterface
    fun canGoBack(): Boolean?
    {
        // Returns null when the WebView was never created; otherwise it tells whether there is a
        // previous history entry.
        return mWebView?.canGoBack()
    }

    @android.webkit.JavascriptInterface
    fun goBack(): Boolean {
        // Steps back one page when possible. A false result tells the caller that nothing changed.
        if (mWebView != null && mWebView!!.canGoBack()) {
            mWebView!!.goBack()
            return true
        }

        return false
    }

    @android.webkit.JavascriptInterface
    fun showToast(aText: String?)
    {
        Toast.makeText(getActivity(), aText, Toast.LENGTH_LONG).show()
    }

    ///////////////////////// Interaction with NativeUI >>>
    @android.webkit.JavascriptInterface
    fun onBack() {
        // With no listener, which happens when the listener argument was invalid, the back, close
        // and message calls do nothing.
        if(mListener != null) {
            mListener!!.onBack(this)
        }
    }

    @android.webkit.JavascriptInterface
    fun onClose() {
        if(mListener != null) {
            mListener!!.onClose(this)
        }
    }

    @android.webkit.JavascriptInterface
    fun onMessage(aMessage: String?) {
        if(mListener != null) {
            mListener!!.onMessage(this, aMessage);
        }
    }

    @android.webkit.JavascriptInterface
    fun showBackButton(aFlag: Boolean){
        // INVISIBLE hides the button but keeps its space in the layout. This needs a successful
        // construction, because mBack is dereferenced with !!.
        mBack!!.visibility = if(aFlag) View.VISIBLE else View.INVISIBLE
    }

    @android.webkit.JavascriptInterface
    fun showCloseButton(aFlag: Boolean){
        mClose!!.visibility = if(aFlag) View.VISIBLE else View.INVISIBLE
    }

    @android.webkit.JavascriptInterface
    fun setTitle(aTitle: String?){
        var s = aTitle
        // A null title is shown as empty text. A later title reported by the page through
        // TitleChromeClient replaces it.
        s = s ?: ""
        mTitleView!!.text = s
    }
}
