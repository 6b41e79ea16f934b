/*
 * Dialog that lists announcement titles and shows the selected one's formatted content. onCreate
 * reads the header title, a comma-separated title list and one content string per title from
 * SyteVo values, shows the first content, and hands titles, contents and the content view to
 * AnnouncementAdapter, which handles later taps. formatContent turns a content string into styled
 * text and is shared with the adapter.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader

class AnnouncementDialog : Dialog {

    private var activity : Activity? = null
    private var closeListener : View.OnClickListener? = null

    constructor(activity: Activity) : super(activity , R.style.mosdk_style_update_tipDialog) {
        this.activity = activity
    }

    constructor(activity: Activity, closeActionListener: View.OnClickListener) : super(activity , R.style.mosdk_style_update_tipDialog) {
        this.activity = activity
        closeListener = closeActionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_announcement_tip_layout)

        val closeButton = findViewById<Button>(R.id.mosdk_id_announcement_form_header_close_button)
        closeButton.background = ImageLoader.getDrawable(context , "mosdk_common_activity_close_actvity_btn_bg")
        // Order on close: dismiss, let SyteVo show the floating window again for this activity,
        // then pass the clicked button to the optional caller listener.
        closeButton.setOnClickListener {
            dismiss()
            SyteVo.getInstance().enableFloatWondowToShow(activity)
            closeListener?.onClick(it)
        }

        val sytevo = SyteVo.getInstance()

        val title = sytevo.getValue("mosdk_announcement_title")
        val titleTV = findViewById<TextView>(R.id.mosdk_id_announcement_form_headr_title_textview)
        titleTV.text = title

        // Without a stored list there are four placeholder titles; "x,y" gives titles x and y.
        val items = sytevo.getValue("mosdk_announcement_items") ?: "a,b,c,d"
        val titles = items.split(",")
        val contents = Array<String>(titles.size){""}

        for (index in titles.indices){
            // Content is matched to titles by position: title i reads
            // mosdk_announcement_content_i, and a missing value becomes placeholder text ending in
            // i.
            val contentItem = sytevo.getValue("mosdk_announcement_content_$index") ?: "公告内容 $index"
            contents[index] = contentItem
        }

        val contentTV = findViewById<TextView>(R.id.mosdk_id_announcement_content_texview)
        // Lets the links built by formatContent respond to taps.
        contentTV.movementMethod = LinkMovementMethod.getInstance()
        if (contents.isNotEmpty()){
            contentTV.text = AnnouncementDialog.formatContent(contents[0])
        }

        val listView = findViewById<ListView>(R.id.mosdk_id_announcement_content_items_listview)

        val adapter = AnnouncementAdapter(activity, listView, contentTV, titles, contents.toList())
        listView.adapter = adapter

        //Header置顶
        findViewById<TextView>(R.id.mosdk_id_announcement_form_headr_title_textview).bringToFront()

    }

    companion object{
        @JvmStatic
        fun formatContent(content: String?): Spanned? {
            if (content == null || content.isEmpty()){
                return null
            }

            val builder = StringBuilder()
            val texts = content.split("=+=")

            for (element in texts) {
                if (element.startsWith("http") || element.startsWith("www")) {
                    builder.append("<a href=").append(element).append(">").append(element).append("</a>")
                } else {
                    builder.append("<b>").append(element).append("</b>")
                }
            }

            val contentString = builder.toString()
            KHLog.info("getContentString = $contentString")

            // Null or empty input returns null, which callers treat as "leave the text unchanged".
            if (contentString.isNotEmpty()){
                return Html.fromHtml(contentString)
            }
            return null
        }
    }

}
