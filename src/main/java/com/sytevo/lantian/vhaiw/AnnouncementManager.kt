package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.sytevo.lantian.vhaiw.service.AasConfig

/**
 * 应用的 Activity 生命周期回调 (ALCallbacks): 记录当前 Activity，主 Activity 创建时启动同步数据
 */
class AnnouncementManager : Application.ActivityLifecycleCallbacks {

    private var current: Activity? = null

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
        val context = aActivity?.applicationContext ?: return
        val platform = SyteVo.getInstance()
        Thread {
            val client = AasConfig.initialize(context)
            Handler(Looper.getMainLooper()).post {
                val progress = ProgressModel()
                platform.aasClient = client
                if (client != null && platform.ApplicationInit(client, progress)) {
                    platform.initSuccess()
                } else {
                    platform.initFailure(if (client == null) "Invalid AAS config" else progress.getTag())
                }
            }
        }.start()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = activity
        if (savedInstanceState == null && activity.javaClass.name == SyteVo.getInstance().getMainActivityName()) {
            startSync(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {}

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
