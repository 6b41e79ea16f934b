/*
 * A singleton view click listener whose onClick performs no action.
 */
package com.sytevo.lantian.facebook

import android.view.View

internal object EmptyViewClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
