/*
 * Lists the users recorded by Plugin without keeping its own copy: count, items and rows are read
 * live from Plugin.getInstance(), which must exist. Each row shows an icon chosen from the user's
 * account flags, the display name, and a delete button that removes the user from Plugin's saved
 * list. The optional listener hears about both selection and deletion.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin

/**
 * 已记录用户列表（LoginForm 的下拉列表，UsersForm 的列表）
 */
class UsersAdapter(listView: ListView?, private val listener: UserSelectListener?, private var context: Context?) : BaseAdapter(), YQConstants {

    /**
     * Both callbacks receive the row position and the user at that position, which may be null.
     */
    interface UserSelectListener {
        fun deletedItem(item: Int, deletedUser: LTUser?)

        fun selectItem(item: Int, selectUser: LTUser?)
    }

    /**
     * Builds an adapter with no click handling and no listener; getView then takes its context
     * from the parent view.
     */
    constructor() : this(null, null, null)

    init {
        // Clicks are wired only when both a list and a listener are given. Positions at or past
        // the current user count are ignored.
        if (listView != null && listener != null) {
            listView.setOnItemClickListener { _, _, position, _ ->
                if (position < count) {
                    listener.selectItem(position, Plugin.getInstance()!!.getUserAt(position))
                }
            }
        }
    }

    override fun getCount(): Int {
        return Plugin.getInstance()!!.getUserCount()
    }

    override fun getItem(position: Int): Any? {
        return Plugin.getInstance()!!.getUserAt(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A missing context is taken from the parent on first use and then kept.
        if (context == null) {
            context = parent.context
        }
        val user = Plugin.getInstance()!!.getUserAt(position)
        // Reuses a recycled row when one is given, so every view below is reset on each call.
        val cellView = convertView ?: LayoutInflater.from(context).inflate(R.layout.mosdk_users_list_item, parent, false)

        val icon = cellView.findViewById<ImageView>(R.id.mosdk_users_item_icon)
        // The Facebook icon wins when a quick account is also Facebook-bound, and the Google icon
        // is used only otherwise. Null users and all other accounts get the default avatar.
        if (user != null && user.isQuickAccount() && user.isFacebookBound()) {
            icon.setImageDrawable(AppUtil.getDrawableRes(context, "mosdk_login_form_facebook_tip"))
        } else if (user != null && user.isQuickAccount() && user.isGoogleAccount) {
            icon.setImageDrawable(AppUtil.getDrawableRes(context, "mosdk_login_form_google_tip"))
        } else {
            icon.setImageDrawable(AppUtil.getDrawableRes(context, "mosdk_login_form_logged_user_avatar"))
        }

        cellView.findViewById<TextView>(R.id.mosdk_users_item_name).text = AppUtil.getAccountDisplayName(context, user)

        val delete = cellView.findViewById<ImageButton>(R.id.mosdk_users_item_delete)
        delete.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_close"))
        // The handler captures this row's user, so it removes that user by ID even if rows shift.
        // notifyDataSetChanged runs before the listener, so the list already reflects the removal.
        delete.setOnClickListener {
            Plugin.getInstance()!!.removeUser(context!!, user)
            notifyDataSetChanged()
            listener?.deletedItem(position, user)
        }
        return cellView
    }
}
