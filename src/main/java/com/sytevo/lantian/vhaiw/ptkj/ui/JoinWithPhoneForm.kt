/*
 * Builds a registration screen where the user enters an account, a password twice, a phone number
 * with a selected country prefix and a verification code. sendPhoneCheckNumber and
 * isValidPhoneCheckNumber both read the fields and run the same ordered checks, stopping at the
 * first failure with a message and a "joinfail" statistics event. A successful code request leaves
 * the send button disabled and starts a one-second Timer whose tasks hop to the UI thread to call
 * onTimer. onTimer counts mSeconds down on the button label and re-enables the button at zero. A
 * successful code check passes the MD5 of the password to Plugin.joinWithPhone through join, and
 * onStop unregisters the timer slot and cancels the Timer.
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
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.platformapi.PhoneCodePicker
import com.sytevo.lantian.vhaiw.storage.verification.PhoneCodeCheckRequest
import com.sytevo.lantian.vhaiw.storage.verification.SendCodeTask
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.AppUtil
import java.util.Timer
import java.util.TimerTask

/**
 * aActivity must not be null, because the !! in the superclass call throws before any view is set
 * up.
 */
class JoinWithPhoneForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>?)
    : BaseForm(aActivity!!), YQConstants, SlotListener {
    /**
     * Callback handed to Plugin.fetchQuickAccount. getQuickAccount reads "arg.return" and
     * "arg.activity" from the map, and then "account", "code" or "message" depending on the return
     * code.
     */
    interface QuickAccountCallback {
        fun onResult(aMap: Map<String, Any>)
    }

    private val mETUser /* 游戏帐号 */: EditText
    private val mETPwd1 /* 游戏密码 */: EditText
    private val mETPwd2 /* 验证密码 */: EditText
    private val mETPhoneNumber /* 手机号码 */: EditText
    /**
     * The button's label is the selected prefix. It is read as phoneCode for both requests and
     * passed to the picker as the current choice.
     */
    private val mBPhoneCode /* 手机号区号 */: Button
    private val mETPhoneCheckNumber /* 验证码 */: EditText
    private val mSendPhoneCheckNumberBtn /* 获取验证码 */: Button
    /**
     * Seconds left before the send-code button is enabled again. It is seeded from
     * phoneCheckCodeCountTime() in init and reset to that value when onTimer reaches zero.
     */
    private var mSeconds = 0
    /**
     * Non-null only while a countdown runs. It is created in the send-code success callback and
     * cleared by onTimer at zero and by onStop.
     */
    private var mTimer: Timer? = null
    /**
     * Disabled while the code-check request is in flight, and re-enabled by either of its
     * callbacks or by setAllBtnSendersEnable.
     */
    private val joinButton :Button
    init {
        val window = window
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        // The layout must be inflated before the findViewById calls below. Each cast throws
        // ClassCastException if an id maps to a different widget type.
        setContentView(R.layout.mosdk_form_join_with_phone)
        mETUser = findViewById<View>(R.id.mosdk_et_user) as EditText
        mETPwd1 = findViewById<View>(R.id.mosdk_et_pwd1) as EditText
        mETPwd2 = findViewById<View>(R.id.mosdk_et_pwd2) as EditText
        mETPhoneNumber = findViewById<View>(R.id.mosdk_et_phone_number) as EditText
        mBPhoneCode = findViewById<View>(R.id.mosdk_select_phone_precode_btn) as Button

        mETPhoneCheckNumber = findViewById<View>(R.id.mosdk_et_phone_check_number) as EditText

        mSendPhoneCheckNumberBtn = findViewById<View>(R.id.mosdk_send_phone_check_number_btn) as Button
        mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()

        val btnBack = findViewById<View>(R.id.mosdk_id_back) as ImageButton
        // The back icon is loaded by name at runtime rather than from the layout.
        btnBack.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@JoinWithPhoneForm.onBackPressed()
            }
        })
        val btnGetQuickAccount = findViewById<View>(R.id.mosdk_get_quick_account) as Button
        btnGetQuickAccount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@JoinWithPhoneForm.getQuickAccount()
            }
        })
        mBPhoneCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The button's current label is passed to the picker as its preselected prefix.
                val defaultCode = this@JoinWithPhoneForm.mBPhoneCode.getText().toString()
                this@JoinWithPhoneForm.showPhoneCodeDialog(defaultCode)
            }
        })
        mSendPhoneCheckNumberBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@JoinWithPhoneForm.sendPhoneCheckNumber()
            }
        })
        val title: String? = SyteVo.getInstance().getValue("mosdk_phone_join_form_show_email_join_button_title")
        val showJoinWithEmailButton = findViewById<View>(R.id.mosdk_show_join_with_eamil_btn) as Button
        showJoinWithEmailButton.setText(title)
        showJoinWithEmailButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Switches to JoinWithEmailForm through the host activity.
                this@JoinWithPhoneForm.activity.state(JoinWithEmailForm::class.java, false)
            }
        })
        val reset = findViewById<View>(R.id.mosdk_id_reset) as Button
        // Clears the five text fields only; the prefix on mBPhoneCode and any running countdown
        // are left unchanged.
        reset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@JoinWithPhoneForm.mETUser.setText("")
                this@JoinWithPhoneForm.mETPwd1.setText("")
                this@JoinWithPhoneForm.mETPwd2.setText("")
                this@JoinWithPhoneForm.mETPhoneNumber.setText("")
                this@JoinWithPhoneForm.mETPhoneCheckNumber.setText("")
            }
        })
        joinButton= findViewById<View>(R.id.mosdk_id_join) as Button
        // Tapping join does not register directly. It first verifies the SMS code, and join is
        // called only from the success callback.
        joinButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@JoinWithPhoneForm.isValidPhoneCheckNumber()
            }
        })

        // Registers for the shared timer slot so that slotHandled can also drive onTimer. onStop
        // removes this registration by the same id.
        SyteVo.getInstance()!!.slotRegister("slot.appin.timer", this)
    }

    override fun onStop() {
        // Unregistering and cancelling here stop further onTimer calls after the form has stopped.
        SyteVo.getInstance()!!.slotUnregister("slot.appin.timer")
        if (this.mTimer != null) {
            this.mTimer!!.cancel()
            this.mTimer = null
        }
        super.onStop()
    }

    /**
     * Both the on-screen back button and system back delegate to the host activity's back
     * navigation.
     */
    public override fun onBackPressed() {
        activity.back()
    }

    /**
     * Checks fields in this order: account, first password, confirmation, phone number, then the
     * MD5 digest. The first failing check shows its message, records "joinfail" and returns, so
     * each tap shows at most one message. Only the account is trimmed; passwords and phone number
     * are used exactly as typed.
     */
    private fun sendPhoneCheckNumber() {
        val applicationContext: Context = activity.getApplicationContext()
        // The trim predicate it <= ' ' strips spaces and control characters at both ends, so "
        // abc\t" becomes "abc".
        val account = mETUser.getText().toString().trim { it <= ' ' }
        val password1 = mETPwd1.getText().toString()
        val password2 = mETPwd2.getText().toString()
        val phoneNumber = mETPhoneNumber.getText().toString()
        val phoneCode = mBPhoneCode.getText().toString()
        // "join" is recorded on every tap before validation, so a failed tap records both "join"
        // and "joinfail".
        SyteVo.getInstance().sendCustomEventStatistics("join")
        if (account.isEmpty()) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_acc_new_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        } else if (!AppUtil.isAlphanumeric(account)) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_invalid_acc")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }

        if (password1.isEmpty()) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_pwd_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        } else if (!AppUtil.hasMinLengthSix(password1)) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_pwd1_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }

        if (password2.isEmpty()) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_pwd2_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        } else if (password1 != password2) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_pwd2_n_match")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }

        if (phoneNumber.isEmpty()) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_phone_number_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        } else if (!AppUtil.isFilled(phoneNumber)) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_phone_number_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }

        // The hash is computed only to confirm that it is a digest. sendCode receives just the
        // account, number and prefix.
        val password = AppUtil.md5(password1)
        if (!AppUtil.isMd5Digest(password)) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_acc_or_pwd_error")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        // Disabled before the request so repeated taps cannot send several codes. onError
        // re-enables it; on success it stays disabled until onTimer reaches zero.
        mSendPhoneCheckNumberBtn.setEnabled(false)
        
        val sendCodeTask = SendCodeTask(activity)
        sendCodeTask.setCallback(object : ResultCallback2 {
            override fun onResult(ret: Int, arg0: Any?) {

                // The success message is shown regardless of ret and arg0.
                AppUtil.showInfoRes(this@JoinWithPhoneForm.getContext(), "mosdk_str_join_form_get_verification_succdess_des")
                if (this@JoinWithPhoneForm.mTimer == null) {
                    // counts down the resend button on the UI thread
                    val timerSlotTask: TimerTask = object : TimerTask() {
                        override fun run() {
                            this@JoinWithPhoneForm.activity.runOnUiThread { this@JoinWithPhoneForm.onTimer() }
                        }
                    }
                    // Timer(true) runs its thread as a daemon, so it does not keep the process
                    // alive. The first tick comes after 1000 ms, then one every 1000 ms.
                    val timer = Timer(true)
                    this@JoinWithPhoneForm.mTimer = timer
                    this@JoinWithPhoneForm.mTimer!!.schedule(timerSlotTask, 1000, 1000)

                    // Returning here keeps the code below from adding a second task to the timer
                    // just created.
                    return
                }

                // Reached only when a Timer already exists. Another one-second task is added to
                // it, and that task also calls onTimer on the UI thread.
                val timerSlotTask2: TimerTask = object : TimerTask() {
                    override fun run() {
                        this@JoinWithPhoneForm.activity.runOnUiThread { this@JoinWithPhoneForm.onTimer() }
                    }
                }
                this@JoinWithPhoneForm.mTimer!!.schedule(timerSlotTask2, 1000, 1000)
            }

            // i is dereferenced with !!, so a null error throws here. The send button is enabled
            // first so the user can request again.
            override fun onError(i: ZRError?) {
                this@JoinWithPhoneForm.mSendPhoneCheckNumberBtn.setEnabled(true)
                KHLog.error("mosdk: code = " + i!!.getCode() + ",message = " + i.getMessage())

                AppUtil.showToast(this@JoinWithPhoneForm.getContext(), "", i.getMessage())
            }
        })
        sendCodeTask.sendCode(account, phoneNumber, phoneCode)
    }

    /**
     * Repeats the validation chain of sendPhoneCheckNumber, then also requires a verification
     * code. An empty code does not record "joinfail"; instead it moves focus to the code field.
     */
    private fun isValidPhoneCheckNumber() {
        val applicationContext: Context = activity.getApplicationContext()
        val account = mETUser.getText().toString().trim { it <= ' ' }
        val password1 = mETPwd1.getText().toString()
        val password2 = mETPwd2.getText().toString()
        val phoneNumber = mETPhoneNumber.getText().toString()
        val phoneCheckNumber = mETPhoneCheckNumber.getText().toString()
        SyteVo.getInstance().sendCustomEventStatistics("join")
        if (account.isEmpty()) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_acc_new_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        } else if (!AppUtil.isAlphanumeric(account)) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_invalid_acc")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }

        if (password1.isEmpty()) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_pwd_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        } else if (!AppUtil.hasMinLengthSix(password1)) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_pwd1_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }

        if (password2.isEmpty()) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_pwd2_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        } else if (password1 != password2) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_pwd2_n_match")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }

        if (phoneNumber.isEmpty()) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_phone_number_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        } else if (!AppUtil.isFilled(phoneNumber)) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_phone_number_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }

        // This MD5 value, not the typed password, is what join later passes to the plugin.
        val password = AppUtil.md5(password1)
        if (!AppUtil.isMd5Digest(password)) {
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_acc_or_pwd_error")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }


        if (!AppUtil.isNotEmpty(phoneCheckNumber)) {
            mETPhoneCheckNumber.requestFocus()
            AppUtil.showInfoRes(applicationContext, "mosdk_str_i_checknumber_empty")
            return
        }


        val phoneCode = mBPhoneCode.getText().toString()
        // Disabled only after every check passes, so a validation failure leaves the button
        // usable.
        joinButton.setEnabled(false)

        val phoneCodeCheckRequest = PhoneCodeCheckRequest(activity)
        phoneCodeCheckRequest.setCallback(object : ResultCallback2 {
            override fun onResult(arg1: Int, arg2: Any?) {
                // Uses the values captured on this tap, so edits made to the fields while the
                // request runs do not change what is registered.
                this@JoinWithPhoneForm.join(account, password, phoneNumber, phoneCode)

                // Re-enabled once join returns.
                joinButton.setEnabled(true)
            }

            override fun onError(i: ZRError?) {
                KHLog.error("mosdk: code = " + i!!.getCode() + ",message = " + i.getMessage())
                AppUtil.showToast(this@JoinWithPhoneForm.getContext(), "", i.getMessage())
                joinButton.setEnabled(true)
            }
        })
        phoneCodeCheckRequest.submitPhoneCodeCheck(account, phoneNumber, phoneCode, phoneCheckNumber)
    }

    /**
     * Registration proceeds only when a login listener is set. Otherwise the method logs and
     * records "joinfail" without showing the user any message. aPassword is the MD5 digest
     * produced in isValidPhoneCheckNumber.
     */
    fun join(aName: String, aPassword: String, aPhoneNumber: String, aPhoneCode: String) {
        if (SyteVo.getInstance()!!.getLoginListener() == null) {
            KHLog.info("LoginView.login: invalid listener")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
        } else {
            Plugin.getInstance()!!.joinWithPhone(activity, aName, aPassword, aPhoneNumber, aPhoneCode)
        }
    }

    /**
     * Asks the plugin for an account name and puts it into mETUser. The result map must hold an
     * Int under "arg.return" and a QWActivity under "arg.activity"; otherwise the result is logged
     * and dropped. Error messages are shown on that returned activity.
     */
    private fun getQuickAccount() {
        Plugin.getInstance()!!.fetchQuickAccount(activity, object : QuickAccountCallback {
            override fun onResult(aMap: Map<String, Any>) {
                val ret = aMap["arg.return"]
                if (ret == null || ret !is Int) {
                    KHLog.info("HYActivity.onGetAuickAccount: invalid return")
                    return
                }
                val returnCode = ret
                val act = aMap["arg.activity"]
                if (act == null || act !is QWActivity) {
                    KHLog.info("HYActivity.onGetAuickAccount: invalid activity")
                    return
                }
                // Return code 0 fills the account field. 100100, 100101 and 100103 each show a
                // fixed resource message, 500200 shows the code carried in the map, and any other
                // value shows the unknown-error text.
                when (returnCode) {
                    0 -> {
                        // A missing "account" key yields null, which is passed to setText.
                        val account = aMap["account"] as String?
                        this@JoinWithPhoneForm.mETUser.setText(account)
                    }
                    100100 -> {
                        KHLog.info("get qucik account failed - network.")
                        AppUtil.showErrorRes(act, "mosdk_str_i_network_error")
                    }
                    100101 -> {
                        KHLog.info("invalid get qucik account data")
                        AppUtil.showErrorRes(act, "mosdk_str_i_data_error")
                    }
                    100103 -> {
                        KHLog.info("get qucik account failed - args.")
                        AppUtil.showErrorRes(act, "mosdk_str_i_args_error")
                    }
                    500200 -> {
                        // This is a plain cast, so "code" must be present and an Int for this
                        // branch to work.
                        val code = aMap["code"] as Int
                        val message = aMap["message"] as String?
                        KHLog.info("get qucik account failed - %s|%s", code, message)
                        AppUtil.showErrorCode(act, code)
                    }
                    else -> {
                        KHLog.info("get qucik account failed - unknown.")
                        AppUtil.showErrorRes(act, "mosdk_str_i_unknown_error")
                    }
                }
            }
        })
    }

    /**
     * The picker opens on aDefaultCode. The chosen prefix is written back to the button, which
     * then supplies phoneCode for both requests.
     */
    private fun showPhoneCodeDialog(aDefaultCode: String) {
        PhoneCodePicker.getInstance().showPicker(activity, aDefaultCode) { aCode: String ->
            mBPhoneCode.setText(aCode.toString())
        }
    }


    /**
     * Only the "slot.appin.timer" id advances the countdown.
     */
    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        if (aId == "slot.appin.timer") {
            onTimer()
        }
    }

    /**
     * Decrements first, then shows the value: with a count time of 60, the first tick shows 59. At
     * zero or below, it cancels and clears mTimer, restores mSeconds to phoneCheckCodeCountTime(),
     * restores the button's default title and enables the button. It touches views, so it must run
     * on the UI thread, which the timer tasks arrange through runOnUiThread.
     */
    fun onTimer() {
        this.mSeconds--
        this.mSendPhoneCheckNumberBtn.setText(AppUtil.getFormattedString(this.context, "mosdk_str_join_form_form_btn_enter_s", this.mSeconds))
        if (this.mSeconds < 1) {
            if (this.mTimer != null) {
                this.mTimer!!.cancel()
                this.mTimer = null
            }
            this.mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
            this.mSendPhoneCheckNumberBtn.setText(AppUtil.getStringRes(this.context, "mosdk_str_join_form_send_phone_check_number_btn_title"))
            this.mSendPhoneCheckNumberBtn.setEnabled(true)
        }
    }

    /**
     * Enables only joinButton. The send-code button is re-enabled by onTimer and by the send error
     * path.
     */
    fun setAllBtnSendersEnable(){
        joinButton.setEnabled(true)
    }
}
