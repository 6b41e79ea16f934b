/*
 * Lists the configured third-party auth providers and starts login with the one the user picks.
 * The constructor starts Plugin's auth flow with this form as the AuthListener, then shows
 * TAListAdapter. A tapped row uses its position as an index into SyteVo.authIds, so the rows must
 * follow that array's order. Only authLoginSuccess acts: it passes the auth to startAuthByType,
 * while the other callbacks do nothing.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import com.sytevo.lantian.vhaiw.AuthListener
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHAuth
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity

class TAListForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : BaseForm(aActivity!!), YQConstants, AuthListener {

    init {
        setContentView(R.layout.mosdk_form_talist)

        var lButton = findViewById(R.id.mosdk_id_back) as ImageButton
        lButton.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_back"))

        lButton.setOnClickListener(View.OnClickListener { onBackPressed() })

        // 第三方授权相关
        val lPlugin = Plugin.getInstance()
        // This form is passed as the AuthListener, so the callbacks below receive the results.
        lPlugin!!.startAuthFlow(aActivity, this)
        var adapter: TAListAdapter = TAListAdapter()
        var lv = findViewById(R.id.mosdk_lv_items) as ListView

        lv.setAdapter(adapter)

        // 列表触发事件
        lv.onItemClickListener =
                (AdapterView.OnItemClickListener { parent, view, position, id ->
                    var lId = SyteVo.getInstance().authIds[position]
                    // The ID is taken by row position from SyteVo.authIds; a position past the end
                    // of that array throws.
                    lPlugin.authLogin(getActivity(), lId)
                })
    }

    override fun onStop() {
        super.onStop()
        KHLog.info("TAListForm.onStop")
    }

    override fun onBackPressed() {
        this.getActivity().back()
    }

    /**
     * 授权登录失败
     */
    override fun authLoginFailure(aAuth: KHAuth?, aError: ZRError?) {}

    /**
     * 授权登录成功
     */
    override fun authLoginSuccess(aAuth: KHAuth?) {
        KHLog.info("authLoginSuccess: " + aAuth!!.getUserId())
        var lPlugin = Plugin.getInstance()
        // Hands the authorised auth to Plugin to continue with the provider-specific login.
        lPlugin!!.startAuthByType(this.getActivity(), aAuth)
    }

    /**
     * 用户取消
     */
    override fun authLoginCancelled(aAuth: KHAuth?) {}

    override fun authLogoutSuccess(aAuth: KHAuth?) {}

    override fun authLogoutFailure(aAuth: KHAuth?, aError: ZRError?) {}


}
