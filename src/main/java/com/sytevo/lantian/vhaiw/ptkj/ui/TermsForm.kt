/*
 * Shows a terms-of-use screen and turns the user's choice into the next login step. The
 * constructor inflates the layout, skins its views through ImageLoader and wires the buttons. The
 * two "more" buttons open a MOWebForm on a URL read from string resources and pass this form as
 * the web form's listener. Agree stores the consent in SdkPreferences and asks Plugin to show the
 * login, and Disagree cancels the login. While the web form is open it calls back into the
 * MOWebForm.Listener methods here, which only set its buttons and step its activity back.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.RelativeLayout

import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.platformapi.SdkPreferences
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.MOWebForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.ResourceUtils

class TermsForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?)
  : BaseForm(aActivity!!), YQConstants, MOWebForm.Listener {
    //
    // View
    //
    private var mChecked1 = false
    /**
     * Check states of the two terms. The agree button is enabled only while both are true, as
     * computed in onChecked1 and onChecked2.
     */
    private var mChecked2 = false
    /**
     * Kept so agreed() can restyle and enable or disable the agree button after construction.
     */
    private val mAgree: Button

    //
    // life cycle
    //
    override fun onStop() {
        super.onStop()
        KHLog.info("LoginForm.onStop")
    }

    //
    // construction, destruction
    //
    init {
        val context = getContext()
        setContentView(R.layout.mosdk_form_terms)

        var tab = findViewById(R.id.mosdk_bg_relativeLayout) as RelativeLayout
        tab.setBackground(ImageLoader.getDrawable(getContext(), "mosdk_mo_agree_bg"))

        val back = findViewById(R.id.mosdk_id_back) as ImageButton
        back.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_back"))
        // Back and close are hidden, and their handlers onBackPressed and onClose do nothing.
        back.visibility = View.INVISIBLE
        back.setOnClickListener { onBackPressed() }

        val close = findViewById(R.id.mosdk_id_close) as ImageButton
        close.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_close"))
        close.visibility = View.INVISIBLE
        close.setOnClickListener { onClose() }

        val more1 = findViewById(R.id.mosdk_id_more1) as Button
        more1.setBackground(ImageLoader.getDrawable(getContext(), "mosdk_mo_agree_view"))
        more1.setOnClickListener { onLink1() }

        tab = findViewById(R.id.mosdk_mo_agree_bg1) as RelativeLayout
        tab.setBackground(ImageLoader.getDrawable(getContext(), "mosdk_mo_agree_bg"))

        val more2 = findViewById(R.id.mosdk_id_more2) as Button
        more2.setBackground(ImageLoader.getDrawable(getContext(), "mosdk_mo_agree_view"))
        more2.setOnClickListener { onLink2() }

        val disagree = findViewById(R.id.mosdk_id_disagree) as Button
        disagree.setBackground(ImageLoader.getDrawable(getContext(), "mosdk_mo_disagree"))
        disagree.setOnClickListener { onDisagree() }

        val agree = findViewById(R.id.mosdk_id_agree) as Button
        agree.setBackground(ImageLoader.getDrawable(getContext(), "mosdk_mo_agree"))
        agree.setOnClickListener { onAgree() }
        mAgree = agree
    }

    /**
     * Called by the opened web form, which then offers a back button and no close button, so
     * leaving it goes through onBack.
     */
    override fun onCreate(aForm: MOWebForm) {
        aForm!!.showBackButton(true)
        aForm.showCloseButton(false)
    }

    override fun onMessage(aForm: MOWebForm, aMessage: String?) {
    }

    override fun onBack(aForm: MOWebForm) {
        // Steps back the web form's own activity. Nothing on this form changes.
        val activity = aForm!!.getActivity()
        activity.back()
    }

    override fun onClose(aForm: MOWebForm) {
    }

    fun onDestroy(aForm: MOWebForm?) {
    }

    private fun onChecked1(aButton: CompoundButton, aChecked: Boolean) {
        mChecked1 = aChecked
        // Combines the new value for this box with the stored value of the other. For example,
        // mChecked2 true and aChecked true enables the agree button, and unchecking either box
        // disables it again.
        agreed(mChecked2 and aChecked)
    }

    private fun onChecked2(aButton: CompoundButton, aChecked: Boolean) {
        mChecked2 = aChecked
        agreed(mChecked1 and aChecked)
    }

    /**
     * Switches between the agree and disagree drawables and sets isEnabled in the same step, so
     * the button's look matches whether it can be pressed.
     */
    private fun agreed(aAgreed: Boolean) {
        mAgree.setBackground(ResourceUtils.
                getDrawableRes(getContext(),
                if (aAgreed) "mosdk_mo_agree" else "mosdk_mo_disagree"))
        mAgree.isEnabled = aAgreed
    }

    private fun onLink1() {
        val url = ResourceUtils.getStringRes(getContext(), "mosdk_terms_url1")
        // A missing or empty URL resource makes the button do nothing instead of opening an empty
        // web form.
        if (null == url || 1 > url.length) {
            return
        }

        val args = HashMap<String, Any>()
        // The web form reports back through this listener, which drives onCreate and onBack above.
        args.put("arg.listener", this)
        args.put("arg.url", url)
        getActivity().state(MOWebForm::class.java, args, true)
    }

    private fun onLink2() {
        val url = ResourceUtils.getStringRes(getContext(), "mosdk_terms_url2")
        if (null == url || 1 > url.length) {
            return
        }

        val args = HashMap<String, Any>()
        args.put("arg.listener", this)
        args.put("arg.url", url)
        getActivity().state(MOWebForm::class.java, args, true)
    }

    private fun onAgree() {
        // The consent flag is stored before control passes to Plugin. getInstance()!! throws if
        // there is no Plugin instance.
        SdkPreferences.saveTermsAgreed(getContext(), true)

        val plugin = Plugin.getInstance()!!
        plugin.showLogin(getActivity())
    }

    private fun onDisagree() {
        // Throws if Plugin has no instance. Otherwise the pending login is cancelled and no
        // consent is saved.
        val plugin = Plugin.getInstance()!!
        plugin.cancelLogin()
    }

    private fun onClose() {
    }

    override fun onBackPressed(): Unit {
    }
}
