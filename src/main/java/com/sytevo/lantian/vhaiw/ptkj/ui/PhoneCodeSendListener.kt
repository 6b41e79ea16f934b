/*
 * A click listener that opens the phone-code picker preset to the form's current button text. It
 * then writes the picked code back onto that same button.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View

import com.sytevo.lantian.vhaiw.platformapi.PhoneCodePicker

internal class PhoneCodeSendListener(private val form: BindWithPhoneForm) : View.OnClickListener {

    override fun onClick(view: View) {
        PhoneCodePicker.Instance.getInstance().showPicker(
                form.activity,
                form.mPhoneCodeButton.text.toString(),
                { aCode -> form.mPhoneCodeButton.setText(aCode.toString()) })
    }
}
