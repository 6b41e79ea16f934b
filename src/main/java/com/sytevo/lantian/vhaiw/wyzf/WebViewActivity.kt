/*
 * A full-screen activity that builds a web payment URL from Intent extras and SyteVo
 * configuration, then loads it in a JavaScript-enabled WebView. Role name, server ID and both
 * extra fields are URL-encoded; the app ID, locale, channel, product ID and number are appended
 * raw. The host comes from configuration with a fixed fallback domain, and a close button finishes
 * the activity.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader

class WebViewActivity : Activity(), YQConstants {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val layoutId: Int = R.layout.mosdk_wyzf_activity_web_view
        setContentView(layoutId)
        val intent = getIntent()
        val bundle: Bundle? = intent.getExtras()
        // The !! throws if the activity was started without any extras.
        val moappid: String? = bundle!!.getString("moappid")
        val locale: String? = bundle.getString("language")
        val roleName: String? = bundle.getString("gameRole")
        val serverId: String? = bundle.getString("gameServer")
        val channel: String? = bundle.getString("channel")
        val productid: String? = bundle.getString("productid")
        var productnumber: String? = bundle.getString("number")
        // A missing or empty number is sent as an empty parameter, giving "&productnumber=" with
        // no value.
        if (productnumber == null || (productnumber.length == 0)) {
            productnumber = ""
        }
        var extra1: String? = bundle.getString("arg.extra.1")
        if (extra1 != null) {
            if (extra1.length == 0) extra1 = ""
        }
        var extra2: String? = bundle.getString("arg.extra.2")
        if (extra2 != null) {
            if (extra2.length == 0) extra2 = ""
        }
        // The URL uses the values from this second read, where both null and empty become "".
        extra1 = bundle.getString("arg.extra.1")
        if (extra1 == null || (extra1.length == 0)) {
            extra1 = ""
        }
        extra2 = bundle.getString("arg.extra.2")
        if (extra2 == null || (extra2.length == 0)) {
            extra2 = ""
        }
        val host: String? = SyteVo.getInstance().getValue("mosdk_activity_call_back_host")
        val domain: String
        // An empty or missing host setting falls back to the built-in domain.
        if ((host == null) || (host.length == 0)) {
            domain = "gateway.example"
        } else {
            domain = host
        }
        val sbf: StringBuffer = StringBuffer("https://")
        sbf.append(domain).append("/platform/pay/toInSdkWebPay").append("?appId=")
            .append(moappid).append("&locale=").append(locale).append("&roleName=")
            .append(AppUtil.urlEncode(roleName)).append("&serverId=").append(
                AppUtil.urlEncode(
                    serverId
                )
            )
            .append("&channel=").append(channel).append("&productId=").append(productid)
            .append("&productnumber=").append(productnumber).append("&platform=android")
            .append("&extra1=").append(AppUtil.urlEncode(extra1)).append("&extra2=")
            .append(AppUtil.urlEncode(extra2))
        // An unset suffix still adds "&gameSuffix=" with an empty value.
        val suffix: String = SyteVo.getInstance()
            .getValue("mosdk_morlia_app_suffix") ?: ""
        var urlString: String = sbf.append("&gameSuffix=").append(suffix).toString()
        val closeBtnId: Int = R.id.mosdk_webpay_id_btn_close
        val closeBtn = findViewById<View>(closeBtnId) as Button
        closeBtn.background =
            ImageLoader.getDrawable(this.getApplicationContext(), "mosdk_wyzf_colse_activity_btn_image")
        closeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@WebViewActivity.finish()
            }
        })
        val webView = findViewById<View>(R.id.mosdk_webpay_id_webview) as WebView
        val set = webView.getSettings()
        set.setJavaScriptEnabled(true)
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(WebViewClient())
        // Without an app ID, the built URL is discarded and a fixed URL is loaded instead.
        if ((moappid == null) || (moappid.length == 0)) {
            urlString =
                "http://pay.example/app/toBuy.do?app=YOUR_APP_ID&locale=en&name=%E9%98%BF%E6%8B%89%E4%B8%81&serverid=100"
        }
        // The full URL, including the encoded role name and extras, is written to the log before
        // loading.
        KHLog.info("webView.loadUrl(urlString)  " + urlString)
        webView.loadUrl(urlString)
    }
}
