/*
 * Shows one of three prompts over a plain background, chosen by the "altertype" extra:
 * "announcement" opens an AnnouncementDialog, "tips" builds an AlertDialog from texts fetched by
 * key through SyteVo.getValue, and "update" opens a TipDialog. Only the update prompt sets the
 * flag that makes the back key do nothing.
 */
package com.sytevo.lantian.vhaiw.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import com.sytevo.lantian.vhaiw.AnnouncementDialog
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.TipDialog

class WFAlterBgActivity : Activity() {
    /**
     * This is set only in the "update" branch and read by onKeyDown.
     */
    private var updateRequired = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.mosdk_activity_alter_background)

        var value: String? = null
        var value1: String? = null
        var value2: String? = null
        var value3: String? = null
        var b: String? = null

        // A missing or unrecognised type shows no dialog, leaving only the background layout.
        val alertType = this.intent.getStringExtra("altertype")
        if ("announcement" == alertType) {

            val dialog = AnnouncementDialog(this)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

        } else if ("tips" == alertType) {

            val wan = SyteVo.instance
            value = wan.getValue("mosdk_tip_logic_title")
            value1 = wan.getValue("mosdk_tip_logic_content")
            value2 = wan.getValue("mosdk_tip_logic_ok_btn_title")
            value3 = wan.getValue("mosdk_tip_logic_cancle_btn_title")
            b = wan.getValue("mosdk_tip_logic_link")

            val tipDialog =
                AlertDialog.Builder(this).setTitle(value).setMessage(value1).setPositiveButton(
                    value2, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // The link is opened only when it is non-null and non-empty. Both
                            // buttons finish the activity afterwards.
                            val s2 = b
                            if (s2 != null && !s2.isEmpty()) {
                                AppUtil.openUrl(this@WFAlterBgActivity, s2)
                            }
                            finish()
                        }
                    }).setNegativeButton(value3, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        finish()
                    }
                }).create()
            tipDialog.setCanceledOnTouchOutside(false)
            tipDialog.show()

        } else if ("update" == alertType) {

            updateRequired = true
            val wan = SyteVo.instance
            value = wan.getValue("mosdk_tip_logic_title")
            value1 = wan.getValue("mosdk_tip_logic_content")
            value2 = wan.getValue("mosdk_tip_logic_ok_btn_title")
            // The fourth TipDialog argument here is the link text, not a cancel-button title as in
            // the tips branch.
            value3 = wan.getValue("mosdk_tip_logic_link")

            val updateDialog = TipDialog(this, value, value1, value2, value3)
            updateDialog.show()
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While an update is required, the back key is swallowed so the user cannot leave.
        // Otherwise normal key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && updateRequired) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
