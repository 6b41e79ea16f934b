/*
 * Base dialog for forms shown by QWActivity: it keeps the owning activity for subclasses, and both
 * constructors make the dialog non-cancelable, so back presses and outside touches never close it.
 */
package com.sytevo.lantian.vhaiw.ui

import android.app.Dialog
import android.view.Window

/**
 * 基类Form
 */
open class BaseForm : Dialog {
    /**
     * SDK的Activty
     */
    @get:JvmName("activityRef")
    var activity: QWActivity
        protected set

    fun getActivity(): QWActivity = activity

    /**
     * 功能性Form
     * @param aActivity
     */
    constructor(aActivity: QWActivity) : super(aActivity) {
        activity = aActivity

        // This must run before any content is set on the dialog, because Android rejects window
        // features requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)

        val view = window!!.decorView
        view.setPadding(0, 0, 0, 0)
    }

    /**
     * SDK的Form
     * @param aActivity
     * @param aTheme
     */
    constructor(aActivity: QWActivity, aTheme: Int) : super(aActivity, aTheme) {
        activity = aActivity
        setCancelable(false)
    }

    override fun show() {
        super.show()
    }


}
