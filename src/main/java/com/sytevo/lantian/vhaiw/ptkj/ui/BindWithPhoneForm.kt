/*
 * Shows a dialog form that binds the user passed as "arg.user" to a new account name, password and
 * phone number, which the phone must confirm with a one-time code. The init block wires the views
 * and registers the form for the "slot.appin.timer" slot. sendPhoneCheckNumber validates the
 * fields and requests a code, then starts a timer. onTimer, reached through slotHandled, counts
 * mSeconds down on the send button and restores it at zero. isValidPhoneCheckNumber runs the same
 * checks, verifies the entered code and only then calls bind, which hands the MD5 of the password
 * to Plugin. onStop unregisters the slot and cancels the timer.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.ResultCallback2
import com.sytevo.lantian.vhaiw.SlotListener
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.storage.verification.PhoneCodeCheckRequest
import com.sytevo.lantian.vhaiw.storage.verification.SendCodeTask
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.AppUtil
import java.util.Timer
import java.util.TimerTask

/**
 * 绑定手机表单
 */
public class BindWithPhoneForm(
        aActivity: QWActivity?,
        aArgs: HashMap<String, Any>
) : BaseForm(aActivity!!), YQConstants, SlotListener {

    // 当前用户
    private lateinit var mUser: LTUser
    /**
     * Created lazily by the first successful code send and set back to null when the countdown
     * ends or the form stops, so the null check in sendPhoneCheckNumber decides between a new
     * timer and reusing this one.
     */
    private var mTimer: Timer? = null
    /**
     * Seconds left before the send button is enabled again; loaded from phoneCheckCodeCountTime at
     * start and after each finished countdown, and decremented once per onTimer call.
     */
    private var mSeconds: Int = 0
    // 账号
    private lateinit var mETUser: EditText
    // 密码
    private lateinit var mETPwd1: EditText
    // 重复密码
    private lateinit var mETPwd2: EditText
    // 手机号码
    private lateinit var mETPhoneNumber: EditText
    /**
     * Its click handler is a PhoneCodeSendListener given this form, and its current label is read
     * as the phone code that is sent with both the code request and the code check.
     */
    lateinit var mPhoneCodeButton: Button

    // 手机验证码
    private lateinit var mETPhoneCheckNumber: EditText
    // 发送手机验证码
    private lateinit var mSendPhoneCheckNumberButton: Button
    // 重置按钮
    private lateinit var mResetButton: Button
    // 绑定按钮
    private lateinit var mBindButton: Button

    /**
     * Everything after the content view depends on a valid user argument; otherwise only a log
     * line is written, no fields are bound and the timer slot is never registered.
     */
    init {
        val ctx = context
        val window = getWindow()!!
        window.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_bind_phone)

        // The countdown starts from this configured value, so the first tick shows one less than
        // it.
        mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()

        val o = aArgs["arg.user"]
        if (o is LTUser) {
            val user: LTUser = o
            mUser = user

            var v: View? = findViewById(R.id.mosdk_iv_icon)
            val iv_icon: ImageView = v as ImageView
            // Guest accounts get their own icon; quick accounts get the Facebook icon if bound,
            // else the Google icon for Google accounts, and keep the layout's default image if
            // neither applies.
            if (user.isGuestAccount()) {
                iv_icon.setImageBitmap(ImageLoader.getBitmap(ctx, "mosdk_morlia_icon_g_48"))
            } else if (user.isQuickAccount()) {
                if (user.isFacebookBound()) {
                    iv_icon.setImageBitmap(ImageLoader.getBitmap(ctx, "mosdk_facebook_icon_48"))
                } else if (user.isGoogleAccount()) {
                    iv_icon.setImageBitmap(ImageLoader.getBitmap(ctx, "mosdk_google_icon_48"))
                }
            } else {
                iv_icon.setImageBitmap(ImageLoader.getBitmap(ctx, "mosdk_morlia_icon_48"))

            }

            v = findViewById(R.id.mosdk_tv_user)
            val tv_user: TextView = v as TextView
            tv_user.setTextColor(AppUtil.getColorRes(ctx, "mosdk_view_list_item_name_cr2"))

            // The ID is wrapped in brackets, for example ID 1024 is shown as "[1024]".
            var sz = String.format("[%s]", user.getID())
            tv_user.setText(sz)

            // The editable fields must be bound here, before any button handler can read them;
            // they are lateinit, so reading one earlier would throw.
            v = findViewById(R.id.mosdk_et_user)
            mETUser = v as EditText
            v = findViewById(R.id.mosdk_et_pwd1)
            mETPwd1 = v as EditText
            v = findViewById(R.id.mosdk_et_pwd2)
            mETPwd2 = v as EditText
            v = findViewById(R.id.mosdk_et_phone_number)
            mETPhoneNumber = v as EditText
            v = findViewById(R.id.mosdk_bind_form_phone_code_btn)
            mPhoneCodeButton = v as Button
            v = findViewById(R.id.mosdk_et_phone_check_number)
            mETPhoneCheckNumber = v as EditText
            v = findViewById(R.id.mosdk_send_phone_check_number_btn)
            mSendPhoneCheckNumberButton = v as Button
            v = findViewById(R.id.mosdk_id_back)
            val ib: ImageButton = v as ImageButton
            ib.setImageBitmap(ImageLoader.getBitmap(context, "mosdk_platform_back"))
            ib.setOnClickListener(object : View.OnClickListener {
                override fun onClick(aView: View?) {
                    this@BindWithPhoneForm.onBackPressed()
                }
            })

            // Fills the account field with an account name fetched through the plugin; see
            // getQuickAccount.
            val btnGetQuickAccount: Button = findViewById<View>(R.id.mosdk_get_quick_account) as Button
            btnGetQuickAccount.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    getQuickAccount()
                }
            })

            // Switches this dialog to the email binding form, passing the same user under the same
            // "arg.user" key.
            var strPhoneBindShowEmailBtnTitle = SyteVo.getInstance().getValue("mosdk_phone_bind_form_show_email_bind_button_title")
            var btnShowBindEmail: Button = findViewById(R.id.mosdk_show_join_with_eamil_btn)
            btnShowBindEmail.setText(strPhoneBindShowEmailBtnTitle)
            btnShowBindEmail.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val args = HashMap<String, Any>()
                    args["arg.user"] = user
                    getActivity().state(BindWithEmailForm::class.java, args, true)
                }
            })

            mPhoneCodeButton.setOnClickListener(PhoneCodeSendListener(this))
            mSendPhoneCheckNumberButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    sendPhoneCheckNumber()
                }
            })

            // Reset empties the account, both password fields and the phone number, but leaves the
            // verification code field as it is.
            v = findViewById(R.id.mosdk_id_reset)
            mResetButton = v as Button
            mResetButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(aView: View?) {
                    mETUser.setText("")
                    mETPwd1.setText("")
                    mETPwd2.setText("")
                    mETPhoneNumber.setText("")
                }
            })
            v = findViewById(R.id.mosdk_id_join)
            mBindButton = v as Button
            // Binding is never called directly: the button first has the entered code checked, and
            // bind runs only from that check's success callback.
            mBindButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(aView: View?) {
                    isValidPhoneCheckNumber()
                }
            })
            // Registering here makes slotHandled receive timer events; onStop removes the
            // registration by the same name.
            SyteVo.getInstance().slotRegister("slot.appin.timer", this)
        } else {
            KHLog.info("AccountForm.<ApplicationInit>: invalid user")
        }
    }

    /**
     * Unregistering first stops further onTimer calls from the slot, then the running timer is
     * cancelled and dropped so a later send creates a fresh one.
     */
    override fun onStop() {
        SyteVo.getInstance().slotUnregister("slot.appin.timer")
        mTimer?.let {
            it.cancel()
            mTimer = null
        }
        super.onStop()
    }

    override fun onBackPressed() {
        getActivity().back()
    }

    /**
     * The callback map carries the outcome under "arg.return" and the host activity under
     * "arg.activity". Errors are shown only when both are present with the right types; otherwise
     * just a log line is written.
     */
    private fun getQuickAccount() {
        val plugin: Plugin = Plugin.getInstance()!!
        plugin.fetchQuickAccount(getActivity(), object : JoinWithPhoneForm.QuickAccountCallback {
            override fun onResult(aMap: Map<String, Any>) {

                val o = aMap["arg.return"]
                if (o is Int) {
                    val code: Int = o
                    val o1 = aMap["arg.activity"]
                    if (o1 is QWActivity) {
                        // Code 0 copies the "account" entry into the account field. 500200 reads
                        // the server's "code" and "message" entries and shows the error for that
                        // code. The other listed codes and any unknown code show a fixed message.
                        if (0 == code) // 成功
                        {
                            val localacct = aMap["account"] as String?
                            mETUser.setText(localacct)

                        } else if (100101 == code) { // 接口返回数据非法
                            KHLog.info("invalid get qucik account data")
                            AppUtil.showErrorRes(o1, "mosdk_str_i_data_error")
                        } else if (100103 == code) { // 接口传入非法
                            KHLog.info("get qucik account failed - args.")
                            AppUtil.showErrorRes(o1, "mosdk_str_i_args_error")
                        } else if (100100 == code) { // 请求网络失败
                            KHLog.info("get qucik account failed - network.")
                            AppUtil.showErrorRes(o1, "mosdk_str_i_network_error")
                        } else if (500200 == code) {
                            var error_code = aMap["code"] as Int
                            var desc = aMap["message"] as String?

                            KHLog.info("get qucik account failed - %s|%s", error_code, desc);
                            AppUtil.showErrorCode(o1, error_code);
                        } else {
                            KHLog.info("get qucik account failed - unknown.")
                            AppUtil.showErrorRes(o1, "mosdk_str_i_unknown_error")
                        }

                    } else {
                        KHLog.info("HYActivity.onGetAuickAccount: invalid activity")
                    }
                } else {
                    KHLog.info("HYActivity.onGetAuickAccount: invalid return")
                }

            }

        })
    }

    /**
     * Checks run in a fixed order and the first failure shows its message and stops: account
     * non-empty and alphanumeric, first password non-empty and passing hasMinLengthSix, second
     * password non-empty and equal to the first, phone number non-empty and passing isFilled, and
     * the password's MD5 passing isMd5Digest.
     */
    private fun sendPhoneCheckNumber() {
        var appCtx: Context = getActivity().getApplicationContext()

        val sUser = mETUser.getText().toString()
        // Only the account is trimmed, dropping every leading and trailing char up to and
        // including space, so "  abc12 " becomes "abc12". Passwords and phone number are used
        // exactly as typed.
        val sAcct = sUser.trim({ it <= ' ' })
        val sPwd1 = mETPwd1.getText().toString()
        val sPwd2 = mETPwd2.getText().toString()
        val sPhoneNumber = mETPhoneNumber.getText().toString()
        var sPhoneCode = mPhoneCodeButton.getText().toString()

        if (0 < sAcct.length)
        {
            if (AppUtil.isAlphanumeric(sAcct))
            {
                if (0 < sPwd1.length)
                {
                    if (AppUtil.hasMinLengthSix(sPwd1))
                    {
                        if (0 < sPwd2.length)
                        {
                            if (sPwd1.equals(sPwd2))
                            {
                                if (0 < sPhoneNumber.length)
                                {
                                    if (AppUtil.isFilled(sPhoneNumber))
                                    {
                                        // 加密密码
                                        val sPwd3 = AppUtil.md5(sPwd1!!)
                                        if (AppUtil.isMd5Digest(sPwd3))
                                        {
                                            // Disabled before sending so repeated taps cannot fire
                                            // parallel requests; onError enables it again, while
                                            // on success it stays disabled until onTimer finishes
                                            // the countdown.
                                            mSendPhoneCheckNumberButton.setEnabled(false)

                                            val request = SendCodeTask(getActivity())
                                            request.setCallback(object : ResultCallback2 {
                                                // aCode is not inspected; any result counts as a
                                                // sent code, the success message is shown and a
                                                // repeating task is scheduled one second from now
                                                // and every second after.
                                                override fun onResult(aCode: Int, aResult: Any?) {

                                                    var cxt: Context = getContext()
                                                    AppUtil.showInfoRes(cxt, "mosdk_str_join_form_get_verification_succdess_des")  // 验证码已发送


                                                    if (mTimer == null) {
                                                        val timerTask: TimerTask = CountdownTimerTask()
                                                        // The true argument runs the timer thread as a
                                                        // daemon. When a timer already exists, another
                                                        // CountdownTimerTask is added to it instead.
                                                        mTimer = Timer(true)
                                                        mTimer!!.schedule(timerTask, 1000, 1000)
                                                    } else {
                                                        val timerTask: TimerTask = CountdownTimerTask()
                                                        mTimer!!.schedule(timerTask, 1000, 1000)
                                                    }
                                                }

                                                override fun onError(aError: ZRError?) {
                                                    mSendPhoneCheckNumberButton.setEnabled(true)
                                                    // 发送失败处理
                                                    KHLog.error("mosdk: code = " + aError!!.getCode() + ",message = " + aError.getMessage());
                                                    var ctx: Context = getContext()
                                                    AppUtil.showToast(ctx, "", aError.getMessage());
                                                }
                                            })
                                            // The request carries the trimmed account, the phone
                                            // number and the phone-code button's label; the
                                            // password is checked but not sent at this step.
                                            request.send(sAcct, sPhoneNumber, sPhoneCode)

                                        }
                                        else
                                        {
                                            AppUtil.showInfoRes(appCtx, "mosdk_str_i_acc_or_pwd_error")
                                        }
                                    }
                                    else
                                    {
                                        AppUtil.showInfoRes(appCtx, "mosdk_str_i_phone_number_invalid")
                                    }
                                }
                                else
                                {
                                    AppUtil.showInfoRes(appCtx, "mosdk_str_i_phone_number_empty")
                                }
                            }
                            else
                            {
                                AppUtil.showInfoRes(appCtx, "mosdk_str_i_pwd2_n_match")
                            }
                        }
                        else
                        {
                            AppUtil.showInfoRes(appCtx, "mosdk_str_i_pwd2_empty")
                        }
                    }
                    else
                    {
                        AppUtil.showInfoRes(appCtx, "mosdk_str_i_pwd1_invalid")
                    }
                }
                else
                {
                    AppUtil.showInfoRes(appCtx, "mosdk_str_i_pwd_empty")
                }
            }
            else
            {
                AppUtil.showInfoRes(appCtx, "mosdk_str_i_invalid_acc")
            }
        } else {
            AppUtil.showInfoRes(appCtx, "mosdk_str_i_acc_new_empty")
        }
    }



    /**
     * Repeats the validation chain of sendPhoneCheckNumber in the same order and with the same
     * messages, then also needs a non-empty verification code, focusing that field if it is empty.
     */
    private fun isValidPhoneCheckNumber() {
        var appCtx: Context = getActivity().getApplicationContext()

        val sUser = mETUser.getText().toString()
        val sAcct = sUser.trim({ it <= ' ' })
        val sPwd1 = mETPwd1.getText().toString()
        val sPwd2 = mETPwd2.getText().toString()
        val sPhoneNumber = mETPhoneNumber.getText().toString()
        var sPhoneCode = mPhoneCodeButton.getText().toString()

        val sPhoneCheckNumber = mETPhoneCheckNumber.getText().toString()

        if (0 < sAcct.length)
        {
            if (AppUtil.isAlphanumeric(sAcct))
            {
                if (0 < sPwd1.length)
                {
                    if (AppUtil.hasMinLengthSix(sPwd1))
                    {
                        if (0 < sPwd2.length)
                        {
                            if (sPwd1.equals(sPwd2))
                            {
                                if (0 < sPhoneNumber.length)
                                {
                                    if (AppUtil.isFilled(sPhoneNumber))
                                    {
                                        // 加密密码
                                        val sPwd3 = AppUtil.md5(sPwd1!!)
                                        if (AppUtil.isMd5Digest(sPwd3))
                                        {
                                            if (AppUtil.isNotEmpty(sPhoneCheckNumber))
                                            {
                                                // Disabled while the code is being checked and
                                                // enabled again in both callbacks, after bind has
                                                // been called on success or the error toast has been
                                                // shown on failure.
                                                mBindButton.setEnabled(false)

                                                val request = PhoneCodeCheckRequest(getActivity())
                                                request.setCallback(object : ResultCallback2 {
                                                    override fun onResult(aCode: Int, aResult: Any?) {
                                                        // Binding uses the current user's ID and the MD5 of
                                                        // the password computed above, never the plain
                                                        // password.
                                                        bind(mUser.getID(), sAcct, sPwd3, sPhoneNumber, sPhoneCode)
                                                        mBindButton.setEnabled(true)
                                                    }

                                                    override fun onError(aError: ZRError?) {
                                                        KHLog.error("mosdk: code = " + aError!!.getCode() + ",message = " + aError.getMessage());
                                                        var ctx: Context = getContext()
                                                        AppUtil.showToast(ctx, "", aError.getMessage());
                                                        mBindButton.setEnabled(true)
                                                    }
                                                })
                                                // The code is checked against the same account,
                                                // phone number and phone-code label that
                                                // sendPhoneCheckNumber sent.
                                                request.submitPhoneCodeCheck(sAcct, sPhoneNumber, sPhoneCode, sPhoneCheckNumber)

                                            }
                                            else
                                            {
                                                mETPhoneCheckNumber.requestFocus()
                                                AppUtil.showInfoRes(appCtx, "mosdk_str_i_checknumber_empty")
                                            }
                                        }
                                        else
                                        {
                                            AppUtil.showInfoRes(appCtx, "mosdk_str_i_acc_or_pwd_error")
                                        }
                                    }
                                    else
                                    {
                                        AppUtil.showInfoRes(appCtx, "mosdk_str_i_phone_number_invalid")
                                    }
                                }
                                else
                                {
                                    AppUtil.showInfoRes(appCtx, "mosdk_str_i_phone_number_empty")
                                }
                            }
                            else
                            {
                                AppUtil.showInfoRes(appCtx, "mosdk_str_i_pwd2_n_match")
                            }
                        }
                        else
                        {
                            AppUtil.showInfoRes(appCtx, "mosdk_str_i_pwd2_empty")
                        }
                    }
                    else
                    {
                        AppUtil.showInfoRes(appCtx, "mosdk_str_i_pwd1_invalid")
                    }
                }
                else
                {
                    AppUtil.showInfoRes(appCtx, "mosdk_str_i_pwd_empty")
                }
            }
            else
            {
                AppUtil.showInfoRes(appCtx, "mosdk_str_i_invalid_acc")
            }
        } else {
            AppUtil.showInfoRes(appCtx, "mosdk_str_i_acc_new_empty")
        }
    }

    /**
     * Does nothing but log when no login listener is set on SyteVo; the listener is only tested
     * for null here and not passed on. Plugin.getInstance() must not be null, or the !! throws.
     */
    private fun bind(
            aUid: String,
            aName: String,
            aPassword: String,
            aPhoneNumber: String,
            aPhoneCode: String
    ) {
        val listener = SyteVo.getInstance().getLoginListener()
        if (listener != null) {
            val plugin: Plugin = Plugin.getInstance()!!
            plugin.bindWithPhone(getActivity(), aUid, aName, aPassword, aPhoneNumber, aPhoneCode)
        } else {
            KHLog.info("BindView.bind: invalid listener")
        }
    }

    /**
     * Enables only the reset button; the send and bind buttons are managed by the countdown and
     * request callbacks.
     */
    public fun setAllBtnSendersEnable() {
        mResetButton.setEnabled(true)
    }

    /**
     * Only "slot.appin.timer" is handled, and its arguments are ignored; any other id is silently
     * skipped.
     */
    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        when (aId) {
            "slot.appin.timer" -> onTimer()
        }
    }

    /**
     * Each call lowers mSeconds by one and writes it into the send button's formatted label. With
     * a start value of 60 the labels run from 59 down to 0, and the call that reaches 0 ends the
     * countdown.
     */
    fun onTimer() {
        mSeconds--
        var sz: String? = null
        var ctx = getContext()
        sz = AppUtil.getFormattedString(ctx, "mosdk_str_join_form_form_btn_enter_s", mSeconds)
        mSendPhoneCheckNumberButton.setText(sz)

        // Reaching zero or below cancels and clears the timer, reloads the start value for the
        // next send, restores the plain button title and enables the button for a new request.
        if (1 > mSeconds)
        {
            mTimer?.let {
                it.cancel()
                mTimer = null
            }

            mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
            sz = "mosdk_str_join_form_send_phone_check_number_btn_title"
            ctx = getContext()
            sz = AppUtil.getStringRes(ctx, sz)
            mSendPhoneCheckNumberButton.setText(sz)
            mSendPhoneCheckNumberButton.setEnabled(true)
        }
    }
}
