/*
 * A singleton dialog listener that ignores every button press.
 */
package com.sytevo.lantian.facebook

import android.content.DialogInterface

internal object EmptyDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
