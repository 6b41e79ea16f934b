/*
 * A singleton view click listener whose handler does nothing.
 */
package com.sytevo.lantian.facebook

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
