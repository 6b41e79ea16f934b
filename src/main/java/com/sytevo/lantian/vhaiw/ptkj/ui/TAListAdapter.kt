/*
 * Lists the third-party auths known to SyteVo in the order of authIds, one row each with a small
 * icon and a name. Every call reads authIds again, so the row count and contents follow SyteVo's
 * current list whenever the list redraws.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.KHAuth
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader

/**
 * 第三方授权列表，按 SyteVo.authIds 的顺序
 */
class TAListAdapter : BaseAdapter(), YQConstants {

    override fun getCount(): Int {
        return SyteVo.getInstance().authIds.size
    }

    override fun getItem(position: Int): Any? {
        // The id at that position is looked up in SyteVo, and the result may be null.
        return SyteVo.getInstance().getAuth(SyteVo.getInstance().authIds[position])
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context = parent.context
        // A null auth is tolerated: the icon and name lookups then get null instead of failing
        // here.
        val auth = getItem(position) as KHAuth?
        val cellView = convertView ?: LayoutInflater.from(context).inflate(R.layout.mosdk_talist_item, parent, false)
        cellView.findViewById<ImageView>(R.id.mosdk_talist_item_icon)
                .setImageBitmap(ImageLoader.getBitmap(context, auth?.getIconUrl(KHAuth.SIZE.SMALL)))
        // The user name goes through getStringRes, the same lookup the settings titles use.
        cellView.findViewById<TextView>(R.id.mosdk_talist_item_name).text = AppUtil.getStringRes(context, auth?.getUserName())
        return cellView
    }
}
