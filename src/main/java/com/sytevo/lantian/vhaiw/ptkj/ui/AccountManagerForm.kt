/*
 * Shows the current account's icon and display name, and offers actions to switch account or bind
 * a third-party account. The constructor reads the user from the "arg.user" argument. Only when
 * that argument is an LTUser does it store the user and wire up the views and buttons. Otherwise
 * it just logs. Every navigation goes through the hosting QWActivity: switching opens LoginForm,
 * binding may open SelectBindStyleForm, back defers to the activity's back stack, and close
 * dismisses the activity.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity

class AccountManagerForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>) : BaseForm(aActivity!!),
  YQConstants {

  /**
   * Assigned only in the init branch where the argument is an LTUser. It is read by
   * showSelectBindAccountStyle, which is reachable only through the bind button wired in that same
   * branch.
   */
  private lateinit var mUser: LTUser
  private val mContext: Context
  init {
    mContext = context
    window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
    setContentView(R.layout.mosdk_form_account_manager)
    val user = aArgs["arg.user"]

    if (user is LTUser) {
      mUser = user
      val backButton = findViewById<View>(R.id.mosdk_id_back) as ImageButton
      backButton.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
      // The back button stays invisible, but the system back key still reaches onBackPressed.
      backButton.visibility = View.INVISIBLE
      backButton.setOnClickListener {
        onBackPressed()
      }

      val closeButton = findViewById<View>(R.id.mosdk_id_close) as ImageButton
      closeButton.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_close"))
      closeButton.visibility = View.VISIBLE
      closeButton.setOnClickListener {
        // Re-enables the floating window before the activity is dismissed.
        SyteVo.getInstance().enableFloatWondowToShow(mContext)
        onClose()
      }

      val iconView = findViewById<View>(R.id.mosdk_iv_icon) as ImageView

      // The guest check wins first. A quick account then shows Facebook before Google, so a user
      // bound to both gets the Facebook icon. A quick account with neither keeps the layout's
      // default image, and any other user gets the regular platform icon.
      if (user.isGuestAccount) {
        iconView.setImageBitmap(ImageLoader.getBitmap(mContext, "mosdk_morlia_icon_g_120"))
      } else if(user.isQuickAccount()) {
        if(user.isFacebookBound()) {
          iconView.setImageBitmap(ImageLoader.getBitmap(mContext, "mosdk_facebook_icon_120"))
        }else if(user.isGoogleAccount) {
          iconView.setImageBitmap(ImageLoader.getBitmap(mContext, "mosdk_google_icon_120"))
        }
      }
      else {
        iconView.setImageBitmap(ImageLoader.getBitmap(mContext, "mosdk_morlia_icon_120"))
      }

      val tv = findViewById<View>(R.id.mosdk_tv_user) as TextView
      tv.text = AppUtil.getAccountDisplayName(mContext, user)
      // Both action buttons are wired only for a valid user, so mUser is initialised whenever
      // their handlers run.
      findViewById<View>(R.id.mosdk_id_account_manager_switch_account_btn).setOnClickListener {
        showSwitchAccountForm()
      }

      findViewById<View>(R.id.mosdk_id_account_manager_bind_account).setOnClickListener {
        showSelectBindAccountStyle()
      }
    } else {
      KHLog.info("AccountForm.<ApplicationInit>: invalid user")
    }
  }


  private fun showSwitchAccountForm() {
    val activity = activity
    activity.state(LoginForm::class.java, true)
  }

  private fun showSelectBindAccountStyle() {
    // An already-bound account and an account that is not third-party both get the same "unable to
    // bind" message. Only an unbound third-party account opens SelectBindStyleForm.
    if (mUser.isThirdAccountBounded()) {
      KHLog.info("mosdk: showSelectBindAccountStyle null != mUser && mUser.isThirdAccountBounded()")
      AppUtil.showInfoRes(mContext, "mosdk_platform_str_account_manager_unbale_to_bind_account_message")
    } else if (mUser.isThirdAccount()) {
      val args = HashMap<String, Any>()
      args["arg.user"] = mUser
      // False keeps the back control visible on the next form, so the user can return here.
      args["arg.hide.back"] = false
      activity.state(SelectBindStyleForm::class.java, args, true)
    } else {
      KHLog.info("mosdk: showSelectBindAccountStyle null != mUser && mUser.isThirdAccountBounded()")
      AppUtil.showInfoRes(mContext, "mosdk_platform_str_account_manager_unbale_to_bind_account_message")
    }
  }

  override fun onBackPressed() {
    val activity = activity
    // When the activity reports no previous form, the press is ignored and the form stays open.
    if (!activity.canBack()) {
      return
    }
    activity.back()
  }

  private fun onClose() {
    activity.dismiss()
  }
}
