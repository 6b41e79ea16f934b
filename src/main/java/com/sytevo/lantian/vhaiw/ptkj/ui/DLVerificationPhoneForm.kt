/*
 * Runs the phone-based password recovery screen. The user enters an account, a phone number and a
 * verification code, and picks a dialing code with a picker. Requesting a code disables the send
 * button. On success, a one-second Timer posts "slot.appin.timer" through SyteVo, which comes back
 * to slotHandled and drives a countdown on the button until it is enabled again. Submitting the
 * code moves to DLResetPWForm with the account name. The slot registration made in init and any
 * running timer are both released in onStop.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.ResultCallback2
import com.sytevo.lantian.vhaiw.SlotListener
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.platformapi.PhoneCodePicker
import com.sytevo.lantian.vhaiw.storage.verification.CheckNumberRequest
import com.sytevo.lantian.vhaiw.storage.verification.PhoneVerificationCodeRequest
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import java.util.Timer
import java.util.TimerTask

class DLVerificationPhoneForm constructor(aActivity: QWActivity, aArgs: HashMap<String, Any>?) : BaseForm(aActivity),
    YQConstants, SlotListener {
    private val accountEditText: EditText
    private val phoneEditText: EditText
    private val checkNumberEditText: EditText
    private val getCheckNumberBtn: Button
    private val resetPasswordBtn: Button
    private val mUseEmailBtn: Button
    val phoneCodeButton: Button
    /**
     * Null whenever no countdown is running; onStop and the final onTimer tick cancel it and set
     * it back to null.
     */
    private var mTimer: Timer? = null
    /**
     * Seconds left in the countdown, seeded from phoneCheckCodeCountTime here and set back to that
     * value when a countdown ends.
     */
    private var mSeconds: Int = 0


    init {
        val window = window!!
        window.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_find_password_phone_layout)
        val canBack = aActivity.canBack()
        val context = context
        // Seeded before any tick, so with a count time of 60 the first tick shows 59.
        mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
        // Registers this form as the receiver of timer ticks; without it slotHandled never runs
        // and the send button stays disabled after a successful request.
        SyteVo.getInstance().slotRegister("slot.appin.timer", this)
        val backImageButton = findViewById<ImageButton>(AppUtil.getViewId(context, "mosdk_id_back"))
        backImageButton.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
        // INVISIBLE rather than GONE keeps the arrow's layout space while hiding it when the
        // activity cannot go back.
        backImageButton.visibility = if (canBack) View.VISIBLE else View.INVISIBLE
        backImageButton.setOnClickListener { onBackPressed() }
        val closeImageButton = findViewById<ImageButton>(R.id.mosdk_id_close)
        closeImageButton.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_close"))

        accountEditText = findViewById<EditText>(R.id.mosdk_et_account)
        phoneEditText = findViewById<EditText>(R.id.mosdk_et_phone_number)
        checkNumberEditText = findViewById<EditText>(R.id.mosdk_et_check_number)
        getCheckNumberBtn = findViewById<Button>(R.id.mosdk_find_password_send_check_number_btn)
        getCheckNumberBtn.setOnClickListener { getCheckNumber() }

        resetPasswordBtn = findViewById<Button>(R.id.mosdk_send_check_number_to_mo_server_btn)
        resetPasswordBtn.setEnabled(true)
        resetPasswordBtn.setOnClickListener { resetPassword() }

        mUseEmailBtn = findViewById<Button>(R.id.mosdk_find_password_use_email_check_btn)
        mUseEmailBtn.setOnClickListener { activity.state(DLVerificationEmailForm::class.java, false) }

        phoneCodeButton = findViewById<Button>(R.id.mosdk_find_password_phone_code_btn)

        // The picker opens on the code currently shown, and the chosen code is written back to the
        // button, whose text both requests send as the dialing code.
        phoneCodeButton.setOnClickListener {
            PhoneCodePicker.getInstance().showPicker(activity, phoneCodeButton.getText().toString(), { code ->
                phoneCodeButton.setText(code)
            })
        }
    }

    override fun onStop() {
        // Stops tick delivery first, then cancels the timer, so no countdown keeps posting after
        // the form stops.
        SyteVo.getInstance().slotUnregister("slot.appin.timer")

        if (null != mTimer) {
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    //获取验证码步骤
    private fun getCheckNumber() {
        val context = context
        val accountEditText = this.accountEditText
        val phoneEditText = this.phoneEditText

        // Trimming with it <= ' ' strips spaces and control characters from both ends, while the
        // phone number is sent exactly as typed.
        val accountNameString = accountEditText.text.toString().trim { it <= ' ' }
        val phoneString = phoneEditText.text.toString()
        val phoneNumberCode = phoneCodeButton.text.toString()

        // Checks run in order, and the first failure focuses its field (where it has one) and
        // shows a message without sending anything.
        if (accountNameString.isEmpty()) {
            accountEditText.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_acc_empty")
        } else if (!AppUtil.isAlphanumeric(accountNameString)) {
            accountEditText.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_invalid_acc")
        } else if (phoneString.isEmpty()) {
            phoneEditText.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_phone_number_empty")
        } else {
            sendGetCheckNumberRequestTohuanyi(accountNameString, phoneString, phoneNumberCode)
        }
    }

    //发送获取手机验证码给服务器的请求
    private fun sendGetCheckNumberRequestTohuanyi(account: String, phoneNumber: String, phoneCode: String) {
        // Stays disabled until onError or the end of the countdown re-enables it, so the user
        // cannot request again mid-countdown.
        getCheckNumberBtn.setEnabled(false)

        val checkNumberRequest = CheckNumberRequest(activity);

        checkNumberRequest.setCallback(object : ResultCallback2 {
            override fun onResult(i: Int, o: Any?) {
                val context = context
                AppUtil.showInfoRes(context, "mosdk_str_findpassword_form_get_verification_succdess_des")
                // A new daemon Timer is created when none exists; if one already exists, another
                // repeating task is added to it. Either way the first tick comes after 1000 ms and
                // then every 1000 ms.
                if (null == mTimer) {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            // The task does no UI work itself; it only posts the slot message,
                            // which slotHandled routes to onTimer.
                            SyteVo.getInstance()
                                .slotMessage("slot.appin.timer", null)
                        }
                    }

                    mTimer = Timer(true)
                    mTimer!!.schedule(task, 1000, 1000)
                } else {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            SyteVo.getInstance()
                                .slotMessage("slot.appin.timer", null)
                        }
                    }

                    mTimer!!.schedule(task, 1000, 1000)
                }

            }

            override fun onError(e: ZRError?) {
                // Re-enabled here because no countdown starts on failure.
                getCheckNumberBtn.setEnabled(true)

                KHLog.error("mosdk: code = " + e!!.code + ",message = " + e.message);
                val context = context
                AppUtil.showToast(context, "", e.message)
            }
        })

        checkNumberRequest.requestCode(account, phoneNumber, phoneCode)
    }

    private fun resetPassword() {
        val context = context
        val accountEditText = this.accountEditText
        val phoneEditText = this.phoneEditText
        val checkNumberEditText = this.checkNumberEditText

        // Repeats the code-request checks, then also requires isFilled on the phone number and a
        // non-empty verification code.
        val accountNameString = accountEditText.text.toString().trim { it <= ' ' }
        val phoneString = phoneEditText.text.toString()
        val phoneNumberCode = phoneCodeButton.text.toString()
        val checkNumber = checkNumberEditText.text.toString()

        if (accountNameString.isEmpty()) {
            accountEditText.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_acc_empty")
        } else if (!AppUtil.isAlphanumeric(accountNameString)) {
            accountEditText.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_invalid_acc")
        } else if (phoneString.isEmpty()) {
            phoneEditText.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_phone_number_empty")
        } else if (!AppUtil.isFilled(phoneString)) {
            AppUtil.showInfoRes(context, "mosdk_str_i_phone_number_invalid")
        } else if (!AppUtil.isNotEmpty(checkNumber)) {
            checkNumberEditText.requestFocus()
            AppUtil.showInfoRes(context, "mosdk_str_i_checknumber_empty")
        } else {
            sendResetPasswordRequestTohuanyi(accountNameString, phoneString, phoneNumberCode, checkNumber)
        }
    }

    //发送手机验证请求给服务器的请求
    private fun sendResetPasswordRequestTohuanyi(
        account: String,
        phoneNumber: String,
        phoneCode: String,
        checknumber: String
    ) {
        // Both callbacks enable it again, so it only stays disabled while a submission is pending.
        resetPasswordBtn.setEnabled(false)

        val request = PhoneVerificationCodeRequest(activity)

        request.setCallback(object : ResultCallback2 {
            override fun onResult(i: Int, o: Any?) {
                // The form switches to the reset screen before the button is enabled again.
                jumpToResetPasswordForm(account)
                resetPasswordBtn.setEnabled(true)
            }

            override fun onError(e: ZRError?) {
                KHLog.error("mosdk: code = " + e!!.code + ",message = " + e.message);
                AppUtil.showToast(context, "", e.message)

                resetPasswordBtn.setEnabled(true)
            }
        })

        request.submitPhoneCode(account, phoneNumber, phoneCode, checknumber)
    }

    private fun jumpToResetPasswordForm(account: String) {

        // The account is carried to DLResetPWForm under the key "arg.user.name".
        val joinArgs = hashMapOf("arg.user.name" to account as Any)

        activity.state(DLResetPWForm::class.java, joinArgs, true)
    }




    override fun onBackPressed() {
        val activity = activity
        // Does nothing when the activity cannot go back, which matches the hidden back arrow.
        if (!activity.canBack()) return
        activity.back()
    }

    fun onTimer() {
        // Pre-decrement: with mSeconds at 60 the label shows 59. The countdown ends on the tick
        // where seconds reaches 0, because 1 <= 0 fails.
        val seconds = --mSeconds

        getCheckNumberBtn.text = AppUtil.getFormattedString(
            context,
            "mosdk_str_join_form_form_btn_enter_s",
            seconds
        )

        if (1 <= seconds) return
        // On the last tick the timer is cancelled and the count is reset, so the next successful
        // request starts a fresh countdown from the full time.
        if (null != mTimer) {
            mTimer!!.cancel()
            mTimer = null
        }
        mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()

        // Replaces the countdown label just written on this tick with the normal send title.
        getCheckNumberBtn.text = AppUtil.getStringRes(
            context,
            "mosdk_str_join_form_send_phone_check_number_btn_title"
        )
        getCheckNumberBtn.setEnabled(true)
    }

    /**
     * 实现slot
     * 处理计时器消息
     */
    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        // Only the timer slot is acted on; any other id is ignored.
        when (aId) {
            "slot.appin.timer" -> onTimer()
            else -> {}
        }
    }
}
