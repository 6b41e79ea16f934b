/*
 * Shows a tip with a title, content and one button that opens a link. The constructor stores the
 * values and onCreate binds them to the layout. Outside touches and the back key are both ignored,
 * and the button does not dismiss the dialog, so it stays open after the link is opened.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

class TipDialog : Dialog {

    private var title : String? = null
    private var content : String? = null
    private var okButtonTitle : String? = null
    private var okLink : String? = null
    private var activity : Activity? = null

    /**
     * A null title, content or button label shows as empty text.
     */
    constructor(context: Activity, title: String?, content: String?, okBTN_title: String?, ok_link : String?) : super(context , R.style.mosdk_style_update_tipDialog) {
        this.title = title
        this.content = content
        this.okButtonTitle = okBTN_title
        this.okLink = ok_link
        this.activity = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.mosdk_u_tip_form_layout)
        setCanceledOnTouchOutside(false)

        val titleTextView = findViewById<TextView> (R.id.id_mosdk_u_tip_title_textView)
        titleTextView.text = title

        val contentTextView = findViewById<TextView>(R.id.id_mosdk_u_tip_content_textView)
        contentTextView.text = content

        val okButton = findViewById<Button>(R.id.id_mosdk_u_tip_ok_button)
        okButton.text = okButtonTitle
        // Opens the link stored at construction with the owning activity; the dialog itself stays
        // showing.
        okButton.setOnClickListener { AppUtil.openUrl(activity, okLink) }
    }

    override fun show() {
        super.show()
    }

    /**
     * Leaving out super.onBackPressed is what keeps the back key from dismissing the dialog.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }

}
