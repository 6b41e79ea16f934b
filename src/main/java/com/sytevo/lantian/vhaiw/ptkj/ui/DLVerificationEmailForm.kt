/*
 * Drives a two-step email verification dialog for recovering an account: the user enters an
 * account and email to request a code, then enters that code to continue to the reset form.
 * Requesting a code disables its button and starts a one-second Timer whose task posts the
 * "slot.appin.timer" message through SyteVo. slotHandled routes that message to onTimer, which
 * counts mSeconds down on the button label and re-enables the button at zero. The constructor
 * taking args must run first, since it binds the views and registers the slot, and onStop undoes
 * both by unregistering and cancelling the timer.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.ResultCallback2
import com.sytevo.lantian.vhaiw.SlotListener
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.storage.verification.EmailVerificationCodeRequest
import com.sytevo.lantian.vhaiw.storage.verification.SendMailRequest
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.AppUtil
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class DLVerificationEmailForm : BaseForm, YQConstants, SlotListener {

    /**
     * Holds the running countdown timer, or null when none is active; onTimer and onStop cancel it
     * and set it back to null.
     */
    private var mTimer: Timer? = null
    /**
     * Seconds left before a new code can be requested; set to 60 on construction and again
     * whenever a countdown ends.
     */
    private var mSeconds: Int = 0
    /**
     * Receives slot messages from SyteVo; only the timer id is acted on, and a null id is ignored.
     */
    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        if (aId != null) {
            when (aId) {
                "slot.appin.timer" -> onTimer()
            }
        }
    }

    // Counts down the resend delay once per second and restores the button when it runs out
    fun onTimer() {
        mSeconds--
       getCheckNumberBtn.text=AppUtil.getFormattedString(context,"mosdk_str_findpassword_form_btn_enter_s",mSeconds)
        // This branch runs once mSeconds reaches 0, so starting from 60 the label shows 59 down to
        // 0 over sixty ticks before the button returns.
        if (1>mSeconds) {
            if (null != mTimer) {
                mTimer!!.cancel()
                mTimer = null
            }
            // Resetting here means the next successful request counts down from 60 again.
            this.mSeconds = 60
            this.getCheckNumberBtn.text=AppUtil.getStringRes(context,"mosdk_str_findpassword_form_get_verification_btn_title")
            this.getCheckNumberBtn.isEnabled=true
        }
    }

    override fun onStop() {
        // Unregistering first stops further ticks from being delivered to this dialog before the
        // timer itself is cancelled.
        SyteVo.getInstance().slotUnregister("slot.appin.timer");

        if (null != mTimer) {
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    private lateinit var resetPasswordBtn: Button
    private lateinit var checkNumberEditText: EditText
    private lateinit var getCheckNumberBtn: Button
    private lateinit var emailEditText: EditText
    private lateinit var accountEditText: EditText

    constructor(aActivity: QWActivity?) : super(aActivity!!) {}
    /**
     * Only this constructor inflates the layout, registers for timer slots and binds the lateinit
     * views that the click handlers read.
     */
    constructor(aActivity: QWActivity, aArgs: HashMap<String, Any>?) : super(aActivity) {
        val dialog = this.window!!
        dialog.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_find_password_email_layout)
        val activity = aActivity
        val canGoBack = activity.canBack()
        val context = getContext()
       this.mSeconds=60
        SyteVo.getInstance().slotRegister("slot.appin.timer", this)

        val backBtn = findViewById<View>(AppUtil.getViewId(context,"mosdk_id_back")) as ImageButton
        val backBitmap = ImageLoader.getBitmap(getContext(), "mosdk_platform_back")
        backBtn.setImageBitmap(backBitmap)
        // INVISIBLE keeps the button's space in the layout, so the header does not shift when
        // going back is not allowed.
        backBtn.visibility = if (canGoBack) View.VISIBLE else View.INVISIBLE
        backBtn.setOnClickListener { onBackPressed() }
        val closeBtn = findViewById<View>(R.id.mosdk_id_close) as ImageButton
        val closeBitmap = ImageLoader.getBitmap(context, "mosdk_platform_close")
        closeBtn.setImageBitmap(closeBitmap)

        accountEditText = findViewById<View>(R.id.mosdk_et_account) as EditText
        emailEditText = findViewById<View>(R.id.mosdk_et_mail) as EditText
        checkNumberEditText = findViewById<View>(R.id.mosdk_et_check_number) as EditText
        getCheckNumberBtn =
            findViewById<View>(R.id.mosdk_find_password_send_check_number_btn) as Button
        getCheckNumberBtn.setOnClickListener(View.OnClickListener { this@DLVerificationEmailForm.getCheckNumber() })
        resetPasswordBtn =
            findViewById<View>(R.id.mosdk_send_check_number_to_mo_server_btn) as Button
        resetPasswordBtn.setEnabled(true)
        resetPasswordBtn.setOnClickListener(View.OnClickListener {
            this@DLVerificationEmailForm.resetPassword()
        })
    }

    constructor(aActivity: QWActivity?, theme: Int) : super(aActivity!!, theme) {}

    private fun getCheckNumber() {
        val context: Context = getContext()
        // Characters at or below a space, such as spaces and control characters, are trimmed from
        // the ends of the account; the email is used as typed.
        val account: String = accountEditText.text.toString().trim { it <= ' ' }
        val email: String = emailEditText.text.toString()
        // Checks run in order and stop at the first failure, focusing the offending field and
        // showing its message resource.
        if (account == null || account.length == 0) {
            accountEditText!!.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_acc_empty")
            return
        }
        if (!AppUtil.isAlphanumeric(account)) {
            accountEditText!!.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_invalid_acc")
            return
        }

        if (email == null || email.length == 0) {
            emailEditText!!.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_email_empty")
            return
        }

        sendGetCheckNumberRequestTohuanyi(account, email)
    }

    private fun sendGetCheckNumberRequestTohuanyi(account: String, email: String) {
        // Disabling before submitting blocks repeated requests; on success the button stays
        // disabled until onTimer reaches zero, and only onError re-enables it at once.
        getCheckNumberBtn.isEnabled = false
        val request = SendMailRequest(activity)
        request.setListener(object : ResultCallback2 {
            override fun onResult(code: Int, result: Any?) {
                val context: Context = getContext()
                AppUtil.showInfoRes(
                    context,
                    "mosdk_str_findpassword_form_get_verification_succdess_des"
                )
                // A new daemon Timer is created only when none exists. The task posts the slot
                // message rather than touching the views itself, and the first tick comes one
                // second after scheduling, then one every second.
                if(null==mTimer){
                    var timerTask: TimerTask = object : TimerTask() {
                        override fun run() {
                            SyteVo.getInstance().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer = Timer(true)
                    mTimer!!.schedule(timerTask, 1000, 1000)
                }else {
                    var timerTask: TimerTask = object : TimerTask() {
                        override fun run() {
                            SyteVo.getInstance().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer!!.schedule(timerTask, 1000, 1000)
                }
            }

            override fun onError(e: ZRError?) {
                getCheckNumberBtn.isEnabled = true
                KHLog.error("mosdk: code = " + e!!.code + ",message = " + e.message)
                AppUtil.showToast(getContext(), "", e.message)
            }
        })
        request.submitMailRequest(account, email)
    }

    private fun resetPassword() {
        val context: Context = getContext()
        val account: String = accountEditText.text.toString().trim { it <= ' ' }
        val email: String = emailEditText.text.toString()
        val checkNumber: String = checkNumberEditText.text.toString()
        if (account == null || account.length == 0) {
            accountEditText!!.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_acc_empty")
            return
        }
        if (!AppUtil.isAlphanumeric(account)) {
            accountEditText!!.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_invalid_acc")
            return
        }

        if (email == null || email.length == 0) {
            emailEditText!!.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_email_empty")
            return
        }
        // The code field is checked last and only here, since requesting a code does not need it.
        if (!AppUtil.isNotEmpty(checkNumber)) {
            checkNumberEditText!!.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_checknumber_empty")

            return
        }

        sendResetPasswordRequestTohuanyi(account, email, checkNumber)
    }

    private fun sendResetPasswordRequestTohuanyi(
        account: String,
        email: String,
        checknumber: String
    ) {
        // The button is re-enabled on both success and error, so it stays disabled only while the
        // request is in flight.
        resetPasswordBtn.isEnabled = false
        val request = EmailVerificationCodeRequest(
            activity
        )
        request.setListener(object : ResultCallback2 {
            // On success the account is carried forward to the next form before the button is
            // re-enabled.
            override fun onResult(code: Int, result: Any?) {
                jumpToResetPasswordForm(account!!)
                resetPasswordBtn.isEnabled = true
            }

            override fun onError(e: ZRError?) {
                KHLog.error("mosdk: code = " + e!!.code + ",message = " + e.message)
                AppUtil.showToast(getContext(), "", e.message)
                resetPasswordBtn.isEnabled = true

            }
        })
        // Only the account and code are sent for checking; the email field is validated but not
        // passed to this request.
        request.submitEmailCode(account, checknumber)
    }

    private fun jumpToResetPasswordForm(
        account: String
    ) {
        val args: HashMap<String, Any> = HashMap<String, Any>()
        // The reset form receives the account under the "arg.user.name" key.
        args.put("arg.user.name", account)
        activity!!.state(DLResetPWForm::class.java, args, true)
    }

    override fun onBackPressed() {
        val activity = getActivity()
        // When the activity reports it cannot go back, the press is ignored and the dialog stays
        // open.
        if (!activity.canBack()) {
            return
        }
        activity.back()
    }
}
