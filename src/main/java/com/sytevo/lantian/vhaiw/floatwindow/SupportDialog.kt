/*
 * Dialog that shows a web page from SDK configuration in a JavaScript-enabled WebView. Its margins
 * depend on screen orientation. The close button re-enables the floating window through the SDK
 * and then dismisses the dialog, which balances the disable call made after a menu selection.
 */
package com.sytevo.lantian.vhaiw.floatwindow

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import kotlin.math.ceil

class SupportDialog(private val activity: Activity) : Dialog(activity, R.style.mosdk_style_update_tipDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_sv_activity_layout)
        with(findViewById<View>(R.id.id_mosdk_fw_sv_close_button) as Button) {
            background = ImageLoader.getDrawable(activity, "mosdk_fw_close_sv_bg")
            setOnClickListener {
                SyteVo.getInstance().enableFloatWondowToShow(activity)
                dismiss()
            }
        }
        val density = activity.resources.displayMetrics.density
        // Margins are ceil(dp × density) px: landscape gets only a 25 dp bottom margin, and
        // portrait gets 25 dp on the sides and 150 dp top and bottom; at density 1.5 that gives 38
        // and 225 px. Any other orientation gets no margins.
        val (ml, mt, mr, mb) = when {
            activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                intArrayOf(0, 0, 0, ceil(25 * density.toDouble()).toInt())
            }
            activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT -> {
                intArrayOf(ceil(25 * density.toDouble()).toInt(), ceil(150 * density.toDouble()).toInt(), ceil(25 * density.toDouble()).toInt(), ceil(150 * density.toDouble()).toInt())
            }
            else -> intArrayOf(0, 0, 0, 0)
        }
        with(findViewById<View>(R.id.id_mosdk_fw_sv_webview) as WebView) {
            settings.run {
                javaScriptEnabled = true
            }
            // Copies the inflated params into RelativeLayout params so that setMargins can apply
            // the computed values.
            layoutParams = RelativeLayout.LayoutParams(layoutParams).apply { setMargins(ml, mt, mr, mb) }
            // Setting a WebViewClient makes clicked links load inside this WebView instead of
            // leaving the app.
            webViewClient = WebViewClient()
            // A fixed fallback URL is used when the config value is null.
            loadUrl(SyteVo.getInstance().getValue("mosdk_fw_sv_wv_url") ?: "https://www.baidu.com")
        }
    }
}
