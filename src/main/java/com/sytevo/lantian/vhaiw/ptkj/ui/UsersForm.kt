/*
 * Lists the stored users and lets the player enter with the first one, add an account, open
 * settings or manage a chosen user, with an optional countdown to automatic entry. When arg.auto
 * is true, the constructor sets a five-second count and starts a daemon Timer. Its SlotTickTask
 * sends "slot.appin.timer" each second, and this form is registered for that slot, so slotHandled
 * runs onTimer until the count reaches zero and onEnter logs in. Every button and list handler
 * first calls onPause, which stops the countdown for good and restores the plain button layout.
 * The form also passes itself to Plugin.startAuthFlow as AuthListener and forwards successful auth
 * results to Plugin.startAuthByType.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView

import com.sytevo.lantian.vhaiw.AuthListener
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHAuth
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.SlotListener
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.ResourceUtils

import java.util.Timer
import java.util.TimerTask

class UsersForm(aActivity: QWActivity?, aArgs: HashMap<String, Any>)
    : BaseForm(aActivity!!), YQConstants, AuthListener, SlotListener {
    /**
     * Once true it is never reset here, so the countdown cannot restart and repeated onPause calls
     * return early.
     */
    private var mPaused = false
    /**
     * Remaining countdown seconds: 5 in auto mode, otherwise 0. onPause also zeroes it.
     */
    private var mSeconds: Int
    private val mPause: Button
    private val mSetting: Button
    private val mEnter: Button

    /**
     * Only set in auto mode, and null otherwise.
     */
    private var mTimer: Timer? = null

    //
    // life cycle
    //
    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        // Unregistering the slot and cancelling the timer together stop further ticks from
        // reaching onTimer after the form stops. Timer.cancel may be called more than once, so a
        // timer already cancelled by onPause is handled without error.
        SyteVo.getInstance().slotUnregister("slot.appin.timer")
        if (null != mTimer) {
            val timer: Timer = mTimer as Timer
            timer.cancel()
            mTimer = null
        }

        super.onStop()
        KHLog.info("LV.onStop")
    }

    //
    // construction, destruction
    //
    init {
        val context = getContext()
        setContentView(R.layout.mosdk_form_users)
        // A missing or non-Boolean arg.auto counts as false, which means no countdown.
        val auto = aArgs.get("arg.auto") as? Boolean ?: false
        var seconds = 0
        if (auto) {
            seconds = 5
        }
        mSeconds = seconds

        var add = findViewById(R.id.mosdk_id_add) as ImageButton
        add.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_add"))
        add.setOnClickListener { onAdd() }

        val close = findViewById(R.id.mosdk_id_close) as ImageButton
        close.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_platform_close"))
        close.visibility = View.INVISIBLE
        close.setOnClickListener { onClose() }

        val adapter = UsersAdapter()
        val listView = findViewById(R.id.mosdk_lv_items) as ListView
        listView.setAdapter(adapter)
        listView.setOnItemClickListener { parent, view, position, id -> onItem(position) }

        val pause = findViewById(R.id.mosdk_id_pause) as Button
        pause.visibility = if (auto) View.VISIBLE else View.INVISIBLE
        pause.setOnClickListener { onPause() }
        mPause = pause

        val plugin = Plugin.getInstance()!!
        val settingVisible = plugin.isSettingVisible()

        val setting = findViewById(R.id.mosdk_id_setting) as Button
        // The settings button shows only when auto mode is off and isSettingVisible() is false. In
        // auto mode, onPause sets it later.
        setting.visibility = if (settingVisible || auto) View.INVISIBLE else View.VISIBLE
        setting.setOnClickListener { onSetting() }
        mSetting = setting

        val enter = findViewById(R.id.mosdk_id_enter) as Button
        if (auto) {
            enter.text = ResourceUtils
                    .getFormattedString(context, "mosdk_str_list_form_btn_enter_s", seconds)
        } else {
            if (settingVisible) {
              // With settings hidden, the enter button is widened to MATCH_PARENT. onPause repeats
              // this for the auto case.
              val toLayoutParams = enter.layoutParams
              toLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
              enter.layoutParams = toLayoutParams
            }

            enter.text = ResourceUtils.getStringRes(context, "mosdk_str_list_form_btn_enter")
        }
        enter.setOnClickListener { onEnter() }
        mEnter = enter

        // This form is handed over as AuthListener, so Plugin's auth results arrive in the auth
        // callbacks below.
        plugin.startAuthFlow(aActivity, this)

        val syteVo: SyteVo = SyteVo.getInstance()
        // Registered in every mode. Without auto, no timer here sends this slot, so nothing here
        // triggers onTimer.
        syteVo.slotRegister("slot.appin.timer", this)
        if (auto) {
            val task = SlotTickTask(syteVo)

            val timer = Timer(true)
            mTimer = timer
            // First tick after one second, then one every second, run on the Timer's own thread.
            timer.schedule(task, 1000, 1000)
        }
    }

    //
    // AuthListener
    //
    override fun authLoginSuccess(aAuth: KHAuth?) {
        val plugin: Plugin = Plugin.getInstance()!!
        val activity = getActivity()
        // Throws if the auth object is null. Otherwise authentication continues by its type.
        plugin.startAuthByType(activity, aAuth!!)
    }

    override fun authLoginFailure(aAuth: KHAuth?, aError: ZRError?) {
        // do nothing
    }

    override fun authLoginCancelled(aAuth: KHAuth?) {
        // do nothing
    }

    override fun authLogoutSuccess(aAuth: KHAuth?) {
        KHLog.info("authLoginSuccess: " + aAuth!!.getUserId())
        val plugin: Plugin = Plugin.getInstance()!!
        // A logout success is handled the same way as a login success, by calling startAuthByType
        // with the same auth object.
        plugin.startAuthByType(getActivity(), aAuth)
    }

    override fun authLogoutFailure(aAuth: KHAuth?, aError: ZRError?) {
        // do nothing
    }

    //
    // events
    //
    private fun onAdd() {
        // Stops any countdown first, so onTimer cannot log in while another form is shown.
        onPause()
        val activity = getActivity()
        activity.state(LoginForm::class.java, true)
    }

    private fun onClose() {
        onPause()
        val activity = getActivity()
        activity.dismiss()

        val plugin: Plugin = Plugin.getInstance()!!
        plugin.cancelLogin()
    }

    private fun onItem(aPosition: Int) {
        onPause()

        val plugin: Plugin = Plugin.getInstance()!!
        val user = plugin.getUserAt(aPosition)
        val args = HashMap<String, Any>()
        // Throws if no user exists at that position. The user is passed to AccountManagerForm
        // under arg.user.
        args.put("arg.user", user!!)

        val activity = getActivity()
        activity.state(AccountManagerForm::class.java, args, true)
    }

    /**
     * Only the first call has any effect, because mPaused blocks later calls. That call hides the
     * pause button, sets the settings/enter layout, cancels the timer and resets the enter label
     * to the text without seconds.
     */
    fun onPause() {
        if (mPaused) {
            return
        }

        mPaused  = true
        mSeconds = 0
        mPause.visibility = View.INVISIBLE

        val plugin: Plugin  = Plugin.getInstance()!!
        if (plugin.isSettingVisible()) {
            mSetting.visibility = View.INVISIBLE

            val layoutParams = mEnter.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            mEnter.layoutParams = layoutParams
        } else {
            mSetting.visibility = View.VISIBLE
        }

        // The mTimer field stays set, and onStop cancels the same timer again.
        val timer = mTimer
        if (null != timer) {
            timer.cancel()
        }

        val context = getContext()
        mEnter.text = ResourceUtils
                .getStringRes(context, "mosdk_str_list_form_btn_enter")
    }

    private fun onSetting() {
        onPause()

        val activity = getActivity()
        activity.state(SettingForm::class.java, true)
    }

    fun onEnter() {
        onPause()

        val plugin: Plugin = Plugin.getInstance()!!
        // With no users there is nothing to log in with, so the enter button only stops the
        // countdown.
        if (1 > plugin.getUserCount()) {
            return
        }

        // Always logs in with the first listed user, both for a tap and for the automatic
        // countdown.
        val user: LTUser? = plugin.getUserAt(0)
        if (null != user) {
            plugin.loginWithToken(getActivity(), user)
        }
    }

    override fun onBackPressed() {
        onPause()
    }

    //
    // Slot
    //
    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        // Only the timer slot is handled. Other ids and a null id are ignored.
        if (null != aId) {
            when (aId) {
                "slot.appin.timer" -> onTimer()
            }
        }
    }

    fun onTimer() {
        // Ticks still arriving after the countdown was paused are dropped here.
        if (mPaused) {
            return
        }
        // Trace in auto mode: over five ticks the count goes 5 to 4, 3, 2, 1 and 0. At 0 the label
        // shows 0 and onEnter runs, and its onPause cancels the timer so no sixth tick counts
        // down.
        val seconds: Int = mSeconds - 1
        mSeconds = seconds

        val context = getContext()
        mEnter.text = ResourceUtils
                .getFormattedString(context, "mosdk_str_list_form_btn_enter_s", seconds)
        if (1 > seconds) {
            onEnter()
        }
    }

    class SlotTickTask(private val syteVo: SyteVo) : TimerTask() {
        override fun run() {
            // Runs on the Timer thread and only sends the slot message. The label update and login
            // are done by onTimer through slotHandled.
            syteVo.slotMessage("slot.appin.timer", null)
        }
    }
}
