/*
 * Tracks the foreground activity through lifecycle callbacks and starts the config sync when an
 * activity whose class name equals SyteVo's main activity name is newly created. startSync fetches
 * the AasConfig on a worker thread and posts the result to the main looper. There SyteVo gets the
 * client and is told of success or failure. showUpdateTips and showAnnouncement read config vars
 * and either open WFAlterBgActivity with an "altertype" extra ("update", "tips" or "announcement")
 * or show an AnnouncementDialog. Callbacks only arrive after register has succeeded.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.sytevo.lantian.vhaiw.service.AasConfig
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.ui.WFAlterBgActivity

/**
 * 应用的 Activity 生命周期回调 (ALCallbacks): 记录当前 Activity，主 Activity 创建时启动同步数据
 */
class AnnouncementManager : Application.ActivityLifecycleCallbacks {

    /**
     * Last activity created or resumed; it is reset to null only when that same activity is
     * destroyed, so destroying an older one leaves it set.
     */
    private var current: Activity? = null

    /**
     * With no Application available nothing is registered, and current stays null.
     */
    fun register(platform: SyteVo) {
        platform.getApplication()?.registerActivityLifecycleCallbacks(this)
    }

    fun unregister(platform: SyteVo) {
        platform.getApplication()?.unregisterActivityLifecycleCallbacks(this)
    }

    fun currentActivity(): Activity? = current

    /**
     * 启动同步数据: 后台拉取 AAS 配置，再在主线程加载插件并回调初始化结果
     */
    fun startSync(aActivity: Activity?) {
        // A null activity returns without starting a thread; only the application context is
        // handed to the worker, not the activity.
        val context = aActivity?.applicationContext ?: return
        val platform = SyteVo.getInstance()
        Thread {
            val client = AasConfig.initialize(context)
            // The config is fetched off the main thread; everything that touches SyteVo runs back
            // on the main looper.
            Handler(Looper.getMainLooper()).post {
                val progress = ProgressModel()
                // Assigned before the check, even when null, so a failed fetch replaces any
                // earlier client.
                platform.aasClient = client
                // A null client short-circuits, so ApplicationInit is skipped; on an init failure
                // the reason is read from the progress tag.
                if (client != null && platform.ApplicationInit(client, progress)) {
                    platform.initSuccess()
                } else {
                    platform.initFailure(if (client == null) "Invalid AAS config" else progress.getTag())
                }
            }
        }.start()
    }

    /**
     * 显示更新提示: 配置了 mosdk_tip_logic_content 时显示, 没有取消按钮时是强制更新 (屏蔽返回键), 否则是普通提示
     * @return 显示了提示返回 true
     */
    fun showUpdateTips(client: AasConfig?, activity: QWActivity?, user: LTUser?): Boolean {
        if (client == null || activity == null) {
            return false
        }
        val content = client.getVar("mosdk_tip_logic_content")
        if (content == null || content.isEmpty()) {
            KHLog.info("mosdk: no update tips")
            return false
        }
        // A missing or empty cancel-button title gives "update"; any title gives "tips".
        val type = if (client.getVar("mosdk_tip_logic_cancle_btn_title").isNullOrEmpty()) "update" else "tips"
        val intent = Intent(activity, WFAlterBgActivity::class.java)
        intent.putExtra("altertype", type)
        activity.startActivity(intent)
        return true
    }

    /**
     * 显示公告: 配置了 mosdk_announcement_items 时显示; 有关闭回调时直接弹出公告框, 否则通过 WFAlterBgActivity 显示
     * @return 显示了公告返回 true
     */
    fun showAnnouncement(client: AasConfig?, activity: Activity?, close: View.OnClickListener?): Boolean {
        if (client == null || activity == null) {
            return false
        }
        val items = client.getVar("mosdk_announcement_items")
        if (items == null || items.isEmpty()) {
            KHLog.info("mosdk: no announcement")
            return false
        }
        // With a close listener the dialog opens over the given activity; without one a separate
        // activity shows the announcement.
        if (close != null) {
            AnnouncementDialog(activity, close).show()
        } else {
            val intent = Intent(activity, WFAlterBgActivity::class.java)
            intent.putExtra("altertype", "announcement")
            activity.startActivity(intent)
        }
        return true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = activity
        // Only a fresh creation starts the sync; an activity restored with saved state, as after a
        // rotation, does not sync again.
        if (savedInstanceState == null && activity.javaClass.name == SyteVo.getInstance().getMainActivityName()) {
            startSync(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    /**
     * Resuming also sets current, so going back to an earlier activity makes it current again.
     */
    override fun onActivityResumed(activity: Activity) {
        current = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (current === activity) {
            current = null
        }
    }
}
