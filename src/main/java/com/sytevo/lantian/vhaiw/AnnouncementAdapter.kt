/*
 * Backs the announcement list: each row is a button labelled with one title, and tapping it shows
 * that title's content in the shared text view and moves the highlight. getView paints every row
 * normal, then marks the row whose position equals selectedIndex. onClick reads the row position
 * stored as a button tag, formats the matching content and calls highlightSelected, which repaints
 * the rows attached to the ListView. selectedIndex starts at 0, so the first title is highlighted
 * before any tap.
 */
package com.sytevo.lantian.vhaiw

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader

class AnnouncementAdapter(private var context : Context?, private val listView: ListView, private val textView: TextView?, private val titles: List<String>?, private val contents: List<String>?) : BaseAdapter(), View.OnClickListener {

    private val buttons = ArrayList<Button>()

    private var selectedButton : Button? = null

    /**
     * Position of the highlighted row; getView checks it on every bind, so rows scrolled back into
     * view get the right background.
     */
    private var selectedIndex = 0

    override fun getCount(): Int {
        return titles?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return titles!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The context may be null at construction; it is then taken from the parent on the first
        // bind and kept for later drawable lookups.
        if (context == null){
            context = parent.context
        }

        val item = titles!![position]
        val cellView = convertView ?: LayoutInflater.from(context).inflate(R.layout.mosdk_announcement_content_listview_cell, parent, false)
        val cellBtn = cellView.findViewById<Button>(R.id.announcement_content_button_id)
        cellBtn.text = item
        // Reset to the normal background first because convertView may be a recycled row that was
        // highlighted before.
        cellBtn.background = ImageLoader.getDrawable(context, "mosdk_announcement_form_content_normal_item_bg")
        // The row position is kept on the button so onClick and highlightSelected can map a button
        // back to its title and content.
        cellBtn.setTag(R.id.mosdk_announcement_content_listview_cell_button_id , position)
        cellBtn.setOnClickListener(this)

        if (position == selectedIndex){
            selectedButton = cellBtn
            cellBtn.background = ImageLoader.getDrawable(context, "mosdk_announcement_form_content_selected_item_bg")
        }

        if (!buttons.contains(cellBtn)) buttons.add(cellBtn)

        return cellView
    }

    override fun onClick(v: View) {
        // Without a text view, taps do nothing, not even move the highlight.
        val textView = this.textView ?: return

        if (v.id == R.id.announcement_content_button_id){
            // A tag of 2 gives index 2, which picks contents[2]; when contents is null the content
            // is null, formatContent returns null and the old text stays, but the highlight still
            // moves.
            val index = v.getTag(R.id.mosdk_announcement_content_listview_cell_button_id).toString().toInt()
            val content = contents?.get(index)
            val text = AnnouncementDialog.formatContent(content)
            if (text != null){
                textView.text = text
            }
            highlightSelected(index)
        }
    }

    private fun highlightSelected(index: Int) {
        selectedIndex = index
        // Only rows currently attached are repainted; rows off screen pick up the new selection
        // from selectedIndex when getView binds them.
        for (i in 0 until listView.childCount){
            val itemView = listView.getChildAt(i)
            val button = itemView.findViewById<Button>(R.id.announcement_content_button_id)
            if (button.getTag(R.id.mosdk_announcement_content_listview_cell_button_id) != index){
                button.background = ImageLoader.getDrawable(context, "mosdk_announcement_form_content_normal_item_bg")
            }else{
                button.background = ImageLoader.getDrawable(context, "mosdk_announcement_form_content_selected_item_bg")
            }
        }
    }

}
