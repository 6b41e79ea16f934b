/*
 * Acts as one process-wide hub for the SDK: it holds configuration access, loaded plugins,
 * login/trade/share callbacks, billing and share objects, and named message slots. Most public
 * calls build a ParamBundle with a named event and pass it to trigger, which offers it
 * synchronously to the registered ParamFilter listeners in the order they were added and stops at
 * the first one that accepts it. Setup runs in two stages that must come in this order:
 * ApplicationInit(app) stores the Application, registers the transfer and announcement helpers,
 * fills DeviceInfo and loads gamecore and imageloader; ApplicationInit(client, progress) then
 * applies the locale and loads and initialises the configured plugins. Config reads go through
 * getValue, which yields null until aasClient is assigned.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Message
import android.view.View
import com.facebook.appevents.AppEventsLogger
import com.sytevo.lantian.vhaiw.gamecore.Plugin
import com.sytevo.lantian.vhaiw.gamecore.ZRGameCoreListener
import com.sytevo.lantian.vhaiw.platformapi.SdkPreferences
import com.sytevo.lantian.vhaiw.service.AasConfig
import com.sytevo.lantian.vhaiw.ui.QWActivity
import java.util.Locale
import java.util.Vector
import kotlin.jvm.JvmStatic

/**
 * The private constructor and the companion's gInstance give one shared object; shared(), instance
 * and getInstance() all return that same reference, so every field below is state shared across
 * the whole process.
 */
class SyteVo private constructor() : YQConstants {

    /**
     * 判断sdk日志是否打开
     */
    @JvmField
    var isSdkLogEnable = false

    /**
     * 是否已授权
     */
    @JvmField
    var isAuthorize = false

    /**
     * AAS配置客户端
     */
    @JvmField
    var aasClient: AasConfig? = null

    /**
     * 加载时忽略的插件
     */
    private val mIgnorePlugins = setOf("helpshft")

    //region <Locale>

    /**
     * 支持的locale列表
     */
    private val locales = arrayOf("en", "zh-Hans", "zh-Hant", "th-TH", "de-DE", "fr-CA", "ko-KR", "ja-JP")

    /**
     * 当前locale
     */
    private var mLocale = ""

    /**
     * 得到当前语言
     */
    val locale: String
        get() {
            // Reads the config key rather than mLocale, so a locale applied through setLocale is
            // not reflected here; with no aasClient or no "mosdk_locale" value the result is "en".
            val localeValue = getValue("mosdk_locale")
            return localeValue ?: "en"
        }


    /**
     * 得到系统的语言，把它转换成当前SDK支持的语言
     */
    private fun getSystemLanguage(aContext: Context): String {
        // From API 24 the first entry of the user's LocaleList is used; on older systems the JVM
        // default locale is used.
        val locale: Locale?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0)
        } else {
            locale = Locale.getDefault()
        }
        // With no locale the SDK code comes from the string resource "mosdk_default_locale"
        // instead of the mapping below.
        if (locale == null) {
            return AppUtil.getStringRes(aContext, "mosdk_default_locale")
        }
        val language = locale.language
        val country = locale.country
        KHLog.info("mosdk locale %s %s", language, country)
        // Chinese is split by country: only "CN" gives "zh-Hans"; TW, HK, SG, MO, any other
        // country and an empty country all give "zh-Hant". Example: zh_CN gives "zh-Hans", zh_SG
        // gives "zh-Hant".
        if ("zh" == language) {
            if (country != null) {
                when (country) {
                    "CN" -> return "zh-Hans"
                    "TW", "HK", "SG", "MO" -> return "zh-Hant"
                    else -> return "zh-Hant"
                }
            } else {
                return "zh-Hant"
            }
        } else {
            // Only English, Korean, German, French and Thai are mapped here; Japanese and every
            // other language fall to the resource default, even though "ja-JP" appears in the
            // locales array.
            if (language == Locale.ENGLISH.language) {
                return "en"
            } else if (language == Locale("ko").language) {
                return "ko-KR"
            } else if (language == Locale("de").language) {
                return "de-DE"
            } else if (language == Locale("fr").language) {
                return "fr-CA"
            } else if (language == Locale("th").language) {
                return "th-TH"
            } else {
                return AppUtil.getStringRes(aContext, "mosdk_default_locale")
            }
        }
    }

    /**
     * 根据当前SDK定义的语言代码，得到相应的locale
     */
    fun getLocaleWithMoLanguageCode(aValue: String?): Locale? {
        // Unknown non-empty codes map to English, so null comes back only for null or empty input.
        // Example: "es" gives Locale.ENGLISH, "" gives null.
        if (aValue != null && aValue.isNotEmpty()) {
            when (aValue) {
                "en" -> return Locale.ENGLISH
                "zh-Hans" -> return Locale.SIMPLIFIED_CHINESE
                "zh-Hant" -> return Locale.TRADITIONAL_CHINESE
                "de-DE" -> return Locale.GERMAN
                "fr-CA" -> return Locale.FRENCH
                "th-TH" -> return Locale("th")
                "ko-KR" -> return Locale.KOREA
                "ja-JP" -> return Locale.JAPAN
                else -> return Locale.ENGLISH
            }
        } else {
            return null
        }
    }


    /**
     * newConfig is not read; the system language is re-derived and applied through setLocale,
     * which on API 24+ recreates the current activity.
     */
    fun onConfigurationChanged(newConfig: Configuration?, context: Context) {

        val systemlanguage = getSystemLanguage(context)
        setLocale(systemlanguage)
    }

    /**
     * Null or empty codes are ignored, leaving the current locale untouched.
     */
    fun setLocale(aValue: String?) {
        if (aValue == null || aValue.isEmpty()) return
        val locale = getLocaleWithMoLanguageCode(aValue)
        // getLocaleWithMoLanguageCode returns null only for null or empty input, which the line
        // above has already rejected.
        if (locale == null) {
            KHLog.info("CentralController.setLocale: invalid - $aValue")
            return
        }
        // Until ApplicationInit(app) has stored the application, the call returns here and the
        // default locale is not changed.
        val application = this.application ?: return
        val cur = Locale.getDefault()
        val oldValue = cur.language + "-" + cur.country
        KHLog.info("CentralController.setLocale: $oldValue > $aValue")
        // Changes the JVM default locale for the whole process, then records the SDK code that
        // caused it.
        Locale.setDefault(locale)
        mLocale = aValue
        // On API 24+ the current activity is recreated so its resources are rebuilt; below that,
        // the application's resource configuration is updated in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val activity = this@SyteVo.alCallbacks.currentActivity()
            activity?.recreate()
        } else {
            val resource = application.resources
            val config = resource.configuration
            val dm = resource.displayMetrics
            // Configuration.setLocale exists only from API 17; older systems get the locale field
            // set directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale)
            } else {
                config.locale = locale
            }
            resource.updateConfiguration(config, dm)
        }
        return
    }
//endregion


    /**
     * 获取用户设置的语言，
     * 1.有可能用户未设置，此时使用系统语言。
     * 2.有可能用户设置过，从本地读取
     */
    fun getSetUpLanguage(aContext: Context): String {
        // An empty stored value means the user never picked a language, so the system language is
        // derived instead. ApplicationInit(client, progress) saves the system language when
        // nothing is stored, so after it runs this normally returns the saved value.
        var curLanguage = SdkPreferences.getLanguage(aContext)
        curLanguage = if (curLanguage.isEmpty()) getSystemLanguage(aContext) else curLanguage
        return curLanguage
    }

    //region <GoogleFisterStatus>
    /**
     * 触发从服务器获取状态信息的事件
     *
     * @param aActivity
     */
    fun getStatusInforFromServer(aActivity: Activity?) {
        // Whether anything happens depends on a listener accepting
        // "event.platform.get.server.status"; with none accepting, the call has no effect.
        val event = ParamBundle(this, "event.platform.get.server.status")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }

    /**
     * 触发应进入 server0 的事件
     *
     * @param aActivity
     */
    fun applicationShouldGoToServer0(aActivity: Activity?) {
        // Same pattern as the status request: the activity travels as "arg.activity" and the first
        // accepting listener handles it.
        val event = ParamBundle(this, "event.platform.should.goto.server0")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }

    /**
     * game flow is under control
     */
    fun gameFlowIsUnderControl(aActivity: Activity?) {
        // Notifies listeners that the game flow is under control; nothing is returned to the
        // caller.
        val event = ParamBundle(this, "event.platform.game.flow.under.control")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }

    /**
     * game flow is without control
     */
    fun gameFlowIsWithoutControl(aActivity: Activity?) {
        // Counterpart of gameFlowIsUnderControl with its own event name.
        val event = ParamBundle(this, "event.platform.game.flow.without.control")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }

    /**
     * game flow has error
     */
    fun gameFlowHasError(aActivity: Activity?) {
        // Only logs an error; no event is triggered and the activity is not used.
        KHLog.error("mosdk:gameFlowHasError")
    }
    //endregion

    /**
     * 启动同步数据
     */
    fun startSyncRequest(aActivity: Activity?) {
        // Delegates to the AnnouncementManager that ApplicationInit(app) registered.
        this.alCallbacks.startSync(aActivity)
    }

    /**
     * 应用销毁时释放资源
     */
    fun applicationDestroy() {
        // Undoes the two registrations made in ApplicationInit(app); event listeners, plugins and
        // slots stay in place.
        this.alCallbacks.unregister(this)
        this.transfer.unregister(this)
    }

    /**
     * 按系统语言包装 base context
     *
     * @param base
     */
    fun attachBaseContext(base: Context): Context {
        // Uses the system language only, not the language stored in SdkPreferences, to build the
        // wrapped context.
        val systemlanguage = getSystemLanguage(base)
        val locale = getLocaleWithMoLanguageCode(systemlanguage)
        // A null locale leaves the base context unwrapped, so the caller receives base itself.
        val context = if (locale != null) {
            LocaleContextHelper.wrap(base, locale)
        } else {
            null
        }
        return context ?: base
    }

    /**
     * 事件监听
     */
    private val mEventListeners = Vector<ParamFilter>()

    /**
     * 内部组件间事件交换
     *
     * @param listener 事件处理对象
     */
    fun addListener(listener: ParamFilter?) {
        // Null listeners are ignored, but duplicates are not checked: a filter added twice is
        // offered each event twice if it declines the first time.
        if (listener == null) {
            return
        }
        mEventListeners.addElement(listener)
    }

    /**
     * 删除事件处理对象
     *
     * @param listener 事件处理对象
     */
    fun removeListener(listener: ParamFilter?) {
        if (listener == null) {
            return
        }
        // removeElement drops only the first matching entry, so a filter added twice needs two
        // removals.
        mEventListeners.removeElement(listener)
    }

    /**
     * 触发事件，直到有监听者处理为止
     *
     * @param event 事件参数
     */
    public fun trigger(event: ParamBundle?) {
        // Runs on the caller's thread and returns as soon as one listener's accept returns true;
        // later listeners never see that event. Request-style events such as "event.platform.user"
        // therefore depend on the accepting listener writing its answer into the same bundle
        // before returning.
        if (event == null) {
            return
        }
        // The size is read once before the loop, so listeners added while the event is being
        // dispatched are not offered it.
        val listeners = mEventListeners
        val s = listeners.size
        for (index in 0 until s) {
            val listener = listeners.elementAt(index)
            if (listener.accept(event)) {
                return
            }
        }
    }

    //region <SlotRecord>
    /**
     * Slot 对象
     */
    private inner class SlotRecord {
        /**
         * The index doubles as the Message.what value, which lets SlotHandler find the record from
         * a queued message.
         */
        private var index = 0
        private var id: String? = null
        private var handler: SlotListener? = null

        /**
         * @return 返回索引
         */
        fun getIndex(): Int {
            return index
        }

        /**
         * 设置索引
         *
         * @param value 索引.
         */
        fun setIndex(value: Int) {
            index = value
        }

        /**
         * Set id.
         *
         * @param value the id.
         */
        fun setId(value: String) {
            id = value
        }

        /**
         * Get id.
         *
         * @Return the id.
         */
        fun getId(): String? {
            return id
        }

        /**
         * Set handler.
         * @param value - the handler.
         */
        fun setHandler(value: SlotListener) {
            handler = value
        }

        /**
         * Get handler.
         * @Return the handler.
         */
        fun getHandler(): SlotListener? {
            return handler
        }
    }
    //endregion

    //region <SlotHandler>
    /**
     * Slot handler
     */
    private class SlotHandler : Handler() {
        /**
         * Handler() with no Looper argument binds to the Looper of the thread that creates it;
         * mSlotHandler is created when the singleton is built, so slot callbacks run on that
         * thread.
         */
        override fun handleMessage(aMsg: Message) {
            // The record is looked up at delivery time, so a message sent before slotUnregister is
            // dropped silently when it arrives.
            val slot = shared().mSlotsByIndex[aMsg.what]
            if (slot != null) {
                val handler = slot.getHandler()
                // The payload is cast back to a map of string keys, matching the aArgs type that
                // slotMessage put into msg.obj.
                handler!!.slotHandled(slot.getId(), aMsg.obj as Map<String, Any>?)
            }
            super.handleMessage(aMsg)
        }
    }
    //endregion

    //region <Slots>
    /**
     * 注册到应用的slot列表
     */
    private val mSlots = HashMap<String, SlotRecord>()

    /**
     * 注册到应用的slot列表 (by handler message)
     */
    private val mSlotsByIndex = HashMap<Int, SlotRecord>()

    /**
     * 下一个新的slot 索引
     */
    private var mSlotIndex = 1000

    /**
     * 注册到应用的slot处理者
     */
    private val mSlotHandler = SlotHandler()

    /**
     * 注册slot
     * @param aId slot标识
     * @param aHandler slot事件处理接口
     * @Return 如果注册 ok，返回 true, 否则返回 false
     */
    fun slotRegister(aId: String?, aHandler: SlotListener?): Boolean {
        // Null or empty ids and a null handler are rejected with false.
        if (aId == null || aId.isEmpty() || aHandler == null) {
            return false
        }
        val slots = mSlots
        // Re-registering an existing id keeps its index and only swaps the handler, so messages
        // already queued go to the new handler.
        if (slots.containsKey(aId)) {
            // update slot
            val slot = slots[aId]
            slot!!.setHandler(aHandler)
        } else {
            // add slot
            val index = mSlotIndex++
            val slot = SlotRecord()
            // Indexes start at 1000 and rise by one for each new id, and are never reused after
            // unregistering. Example: the first id gets 1000 and the second 1001; unregistering
            // the first and registering a third id gives 1002.
            slot.setIndex(index)
            slot.setId(aId)
            slot.setHandler(aHandler)
            slots[aId] = slot
            mSlotsByIndex[index] = slot
        }
        return true
    }

    /**
     * 取消注册的 slot.
     * @param aId slot 标识
     */
    fun slotUnregister(aId: String?) {
        if (aId == null || aId.isEmpty()) {
            return
        }
        val slots = mSlots
        // Both maps must be cleared together; leaving the index entry would let SlotHandler still
        // deliver to the record.
        val slot = slots[aId]
        if (slot != null) {
            val slotsByIndex = mSlotsByIndex
            slots.remove(slot.getId())
            slotsByIndex.remove(slot.getIndex())
        }
    }

    /**
     * 发送事件到某个 slot
     * @param aId slot 标识
     * @param aArgs 事件参数
     * @Return 如果数据发送成功返回 true, 否则，返回 false
     */
    fun slotMessage(aId: String?, aArgs: Map<String, Any?>?): Boolean {
        if (aId == null || aId.isEmpty()) {
            return false
        }
        val slot = mSlots[aId]
        if (slot == null) {
            KHLog.info("CentralController.slotSend: invalid slot id - $aId")
            return false
        }
        // Message.obtain takes a pooled message with mSlotHandler as target; sendToTarget only
        // queues it, so true means queued, not handled.
        val msg = Message.obtain(mSlotHandler)
        msg.what = slot.getIndex()
        msg.obj = aArgs
        msg.sendToTarget()
        return true
    }

    /**
     * 判断slot id是否存在
     *
     * @param aId slot id
     * @return 如果存在，返回 true, 否则返回false
     */
    fun slotExists(aId: String?): Boolean {
        // Null or empty ids count as missing.
        return if (aId == null || aId.isEmpty()) {
            false
        } else mSlots.containsKey(aId)
    }
    //endregion

    //region <VarValue>
    /**
     * 从AAS配置获取字符串值
     *
     * @param name 字段名称
     * @return 返回字段值.
     */
    fun getValue(name: String?): String? {
        // Null or empty names, or a missing aasClient, give null without reaching the config
        // client.
        if (name != null && name.isNotEmpty()) {
            return if (this.aasClient != null) {
                this.aasClient!!.getVar(name)
            } else {
                null
            }
        } else {
            return null
        }
    }

    /**
     * 手机验证码倒计时时间，未配置时为30
     */
    fun phoneCheckCodeCountTime(): Int {
        // The value is parsed with toInt directly, so a non-numeric config value raises
        // NumberFormatException rather than falling back to 30.
        val countTime = shared().getValue("mosdk_phone_check_code_count_down")
        return if (countTime != null && countTime.isNotEmpty()) {
            countTime.toInt()
        } else {
            30
        }
    }

    /**
     * 从AAS配置得到逻辑值
     *
     * @param name 字段名称.
     * @param def 默认值.
     * @return 返回逻辑字段的值.
     */
    fun getBoolean(name: String?, def: Boolean): Boolean {
        val aasValue = getValue(name)
        if (aasValue != null && aasValue.isNotEmpty()) {
            // Only these six exact spellings count as true; any other non-empty value is false,
            // and only a missing or empty value yields def. Example: "True" or "1" gives false.
            if (aasValue == "Y" || aasValue == "y" || aasValue == "YES" || aasValue == "yes"
                    || aasValue == "TRUE" || aasValue == "true") {
                return true
            } else {
                return false
            }
        } else {
            return def
        }
    }

    /**
     * 从AAS配置得到整数值
     *
     * @param name 字段名称.
     * @param def 默认值.
     * @return 返回整数字段值.
     */
    fun getInt(name: String?, def: Int): Int {
        val aasValue = getValue(name)
        if (aasValue != null && aasValue.isNotEmpty()) {
            // Parsing is delegated to AppUtil.parseIntOrDefault with the same def as fallback.
            return AppUtil.parseIntOrDefault(aasValue, def)
        } else {
            return def
        }
    }
    //endregion

    //region <Plugins>
    /**
     * 平台插件列表
     */
    private val mPlugins = HashMap<String, LMPlugin>()

    /**
     * 添加插件
     *
     * @param aPlugin 插件对象
     * @return 成功返回 true, 否则，返回 false
     */
    private fun addPlugin(aPlugin: LMPlugin): Boolean {
        val plugins = mPlugins
        // Plugins are keyed by their own pluginId. A second plugin with the same id is rejected
        // and the first one kept; loadPlugin passes that false on, which makes loadPlugins abort.
        val id = aPlugin.pluginId()
        if (plugins.containsKey(id)) {
            KHLog.info("CentralController.addPlugin: plugin exists - $id")
            return false
        } else {
            // A plugin whose pluginId is null throws here because of the non-null assertion.
            plugins[id!!] = aPlugin
            return true
        }
    }

    /**
     * 删除插件列表中的对象
     *
     * @param aPlugin 插件对象
     */
    fun removePlugin(aPlugin: LMPlugin?) {
        if (aPlugin == null) {
            return
        }
        // Removal goes by the plugin's id, so any plugin object reporting the same id removes the
        // stored one.
        removePlugin(aPlugin.pluginId())
    }

    /**
     * 通过插件标识删除插件
     *
     * @param aId 插件标识
     */
    fun removePlugin(aId: String?) {
        if (aId == null || aId.isEmpty()) {
            return
        }
        mPlugins.remove(aId)
    }

    /**
     * 获取插件
     *
     * @param aId 插件标识
     * @return 插件对象
     */
    fun getPlugin(aId: String): LMPlugin? {
        return mPlugins[aId]
    }

    /**
     * 判断插件是否存在
     *
     * @param aId 插件标识
     * @return 如果存在返回true, 否则返回false
     */
    fun hasPlugin(aId: String): Boolean {
        return mPlugins.containsKey(aId)
    }

    /**
     * 获取已经加载的插件数量
     *
     * @return 插件数量
     */
    val pluginsCount: Int
        get() = mPlugins.size

    /**
     * 获取已经加载的插件列表
     *
     * @return 插件列表
     */
    val pluginIds: Array<String?>
        get() {
            // HashMap keys come back in no fixed order.
            return mPlugins.keys.toTypedArray()
        }

    //endregion

    //region <Auths>
    /**
     * 平台三方登录标识列表
     */
    private val mAuths = HashMap<String, KHAuth>()

    /**
     * 添加第三方渠道信息
     *
     * @param aAuth 第三方登录渠道信息
     * @return 成功返回 true, 失败返回false
     */
    fun addAuth(aAuth: KHAuth?): Boolean {
        // Auths are keyed by their access token; adding another auth with the same token replaces
        // the earlier one, and a null token throws at the non-null assertion.
        if (aAuth == null) {
            return false
        }
        val id = aAuth.getAccessToken()
        mAuths.put(id!!, aAuth)
        return true
    }

    /**
     * 删除认证标识
     *
     * @param aAuth 认证信息
     */
    fun removeAuth(aAuth: KHAuth?) {
        if (aAuth == null) {
            return
        }
        // Uses the same access-token key as addAuth to find the entry.
        removeAuth(aAuth.getAccessToken())
    }

    /**
     * 删除认证标识
     *
     * @param aId 认证标识
     */
    fun removeAuth(aId: String?) {
        if (aId == null || aId.isEmpty()) {
            return
        }
        mAuths.remove(aId)
    }

    /**
     * Query auth with id.
     *
     * @param aId auth identifier.
     */
    fun getAuth(aId: String?): KHAuth? {
        // Null or empty ids return null without touching the map.
        return if (aId != null && aId.isNotEmpty()) mAuths[aId] else null
    }

    /**
     * Test auth exists.
     *
     * @param aId auth identifier.
     * @return true if auth exists in list.
     */
    fun hasAuth(aId: String?): Boolean {
        // Null or empty ids return false.
        return if (aId != null && aId.isNotEmpty()) mAuths.containsKey(aId) else false
    }

    /**
     * Query auth list length.
     *
     * @return length of auth list.
     */
    val authsCount: Int
        get() = mAuths.size

    /**
     * Get authes identifier list.
     *
     * @return The list of authes identifier.
     */
    @JvmName("authIdsArray")
    fun getAuthIds() = authIds

    /**
     * Kotlin gives this property the JVM getter getAuthIds(), which is why the explicit getAuthIds
     * function above is renamed authIdsArray on the JVM.
     */
    val authIds: Array<String?>
        get() {
            return mAuths.keys.toTypedArray<String?>()
        }
    //endregion

    //region<Transfer>
    @get:JvmName("transferRef")
    val transfer = FileTransfer()
    //endregion

    /**
     * 计费对象
     */
    @get:JvmName("billingsRef")
    val billings: MutableMap<KHBillingType, PaymentService> = HashMap<KHBillingType, PaymentService>()


    //region <LMPlugin>
    /**
     * 设置计费
     * @param type billing 类型.
     * @param billing 计费对象.
     */
    fun setBillings(type: KHBillingType, billing: PaymentService) {
        // A later call for the same type replaces the earlier billing object.
        billings[type] = billing
    }
    //endregion

    //region <MOBilling>
    /**
     * 得到计费
     * @param type billing 类型.
     */
    fun getBilling(type: KHBillingType): PaymentService? {
        // Returns null for a type that was never set.
        return if (billings.containsKey(type)) {
            billings[type]
        } else null
    }
    //endregion

    //region <LMPlugin>
    /**
     * 程序退出时触发
     * @param aContext 应用 context.
     */
    fun onDestroy(aContext: Context?) {
        // Every loaded plugin is notified; there is no early stop, unlike active and inactive.
        val iter = mPlugins.keys.iterator()
        while (iter.hasNext()) {
            val plugin = mPlugins[iter.next()]
            plugin!!.pluginOnDestroy(aContext)
        }
    }
    //endregion

    //region <LMPlugin>
    /**
     * 程序激活时触发
     * @param aContext 应用 context.
     */
    fun active(aContext: Context?) {
        // Stops at the first plugin whose pluginActived returns true, so plugins later in the
        // map's unspecified order are not notified.
        val iter = mPlugins.keys.iterator()
        while (iter.hasNext()) {
            val plugin = mPlugins[iter.next()]
            if (plugin!!.pluginActived(aContext)) {
                break
            }
        }
    }
    //endregion

    //region <LMPlugin>
    /**
     * 程序转入后台时触发
     * @param aContext 应用 context.
     */
    fun inactive(aContext: Context?) {
        // Same early stop as active, using pluginInactived.
        val iter = mPlugins.keys.iterator()
        while (iter.hasNext()) {
            val plugin = mPlugins[iter.next()]
            if (plugin!!.pluginInactived(aContext)) {
                break
            }
        }
    }
    //endregion

    //region <LMPlugin>
    /**
     * 程序接收到onActivityResult方法
     * @param aActivity 当前 activity.
     * @param aRequestCode request code.
     * @param aResultCode result code.
     * @param aData intent.
     */
    fun onActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        // Returns true as soon as one plugin claims the result; remaining plugins are skipped.
        for (entry in mPlugins) {
            if (entry.value.pluginActivityResult(aActivity, aRequestCode, aResultCode, aData)) {
                return true
            }
        }
        return false
    }
    //endregion

    //region <LMPlugin>
    /**
     * 程序接收到onNewIntent方法
     * @param aActivity 当前 activity.
     * @param aIntent intent.
     */
    fun onNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        // Same first-claim rule as onActivityResult, applied to new intents.
        for (entry in mPlugins) {
            if (entry.value.pluginNewIntent(aActivity, aIntent)) {
                return true
            }
        }
        return false
    }
    //endregion

    //region <Delegate>
    /**
     * 初始化事件的回调
     */
    private var initListener: QKInitCallBack? = null

    /**
     * initSuccess and initFailure read this listener, and ApplicationInit(app) may call
     * initFailure synchronously, so the delegate must be set before initialisation to hear about
     * failures.
     */
    fun setInitDelegate(aListener: QKInitCallBack?) {
        this.initListener = aListener
    }

    /**
     * 登录事件的回调
     */
    @get:JvmName("loginListenerRef")
    var loginListener: QYLoginCallBack? = null
        /**
         * The setter is private so writes go through setLoginDelegate; the getter is renamed
         * loginListenerRef on the JVM because getLoginListener() is also declared explicitly.
         */
        private set

    /**
     * Login, automatic login and logout all report context failures through this listener.
     */
    fun setLoginDelegate(aListener: QYLoginCallBack?) {
        loginListener = aListener
    }

    /**
     * 注销事件的回调
     */
    private var logoutListener: TBLogoutCallBack? = null

    /**
     * Stored only; within this class it is read back through getLogoutListener.
     */
    fun setLogoutDelegate(aListener: TBLogoutCallBack?) {
        logoutListener = aListener
    }

    /**
     * 交易事件的回调
     */
    @get:JvmName("tradeListenerRef")
    var tradeListener: QZTradeDelegate? = null
        /**
         * Private setter and JVM rename follow the same pattern as loginListener, to coexist with
         * getTradeListener().
         */
        private set

    /**
     * purchaseProduct requires this listener and reports all its validation failures through it.
     */
    fun setTradeDelegate(aListener: QZTradeDelegate?) {
        tradeListener = aListener
    }

    /**
     * 分享界面的回调
     */
    private var shareListener: MKShareDelegate? = null

    /**
     * Stored only; read back through getShareListener.
     */
    fun setShareDelegate(aListener: MKShareDelegate?) {
        this.shareListener = aListener
    }

    /**
     * 游戏控制的回调
     */
    var mGameControlListener: ZRGameCoreListener? = null
        /**
         * Writes go through setmGameCoreListener and reads through getmGameControlListener or the
         * property.
         */
        private set

    fun setmGameCoreListener(aListener: ZRGameCoreListener?) {
        this.mGameControlListener = aListener
    }

    fun getmGameControlListener(): ZRGameCoreListener? {
        return this.mGameControlListener
    }

    //endregion
    //region <ALCallbacks>
    private val alCallbacks = AnnouncementManager()
    //endregion

    //region <Api>
    /**
     * 游戏的服务器
     */
    private var mGameServer: String? = null

    /**
     * 游戏的角色
     */
    private var mGameRole: String? = null

    /**
     * 游戏的用户信息
     */
    private val playerInfo = HashMap<String, String>()

    /**
     * 提交玩家信息.
     *
     * @param params 玩家数据.
     */
    fun submitPlayerInfo(params: Map<String, String>?) {
    }

    /**
     * 登录
     *
     * @param aContext 应用 context
     */
    fun login(aContext: Context?) {
        // Without a login listener there is nowhere to report failure, so the call only logs and
        // returns.
        if (this.loginListener == null) {
            KHLog.info("CentralController.login: invalid listener")
            return
        }
        // A null context is reported as loginFailure with code 100103 and no event is triggered.
        if (aContext == null) {
            KHLog.info("CentralController.login: invalid context")
            this.loginListener!!.loginFailure(ZRError(100103, "Invalid context"))
            return
        }
        // The context goes out as "arg.context"; the login itself is done by whichever listener
        // accepts the event.
        val event = ParamBundle(this, "event.platform.login")
        event.putArg("arg.context", aContext)
        this.trigger(event)
    }

    /**
     * 自动登录
     *
     * @param aContext 应用 context
     */
    fun automaticLogin(aContext: Context?) {
        // Same guards and error code as login; only the event name differs.
        if (this.loginListener == null) {
            KHLog.info("CentralController.login: invalid listener")
            return
        }
        if (aContext == null) {
            KHLog.info("CentralController.login: invalid context")
            this.loginListener!!.loginFailure(ZRError(100103, "Invalid context"))
            return
        }
        val event = ParamBundle(this, "event.platform.launch.automatic.login.flow")
        event.putArg("arg.context", aContext)
        this.trigger(event)
    }

    /**
     * 注销
     *
     * @param aContext 应用 context
     */
    fun logout(aContext: Context?) {
        // Logout also requires the login listener and reports a null context through loginFailure.
        if (this.loginListener == null) {
            KHLog.info("CentralController.logout: invalid listener")
            return
        }
        if (aContext == null) {
            KHLog.info("CentralController.logout: invalid context")
            this.loginListener!!.loginFailure(ZRError(100103, "Invalid context"))
            return
        }
        val event = ParamBundle(this, "event.platform.logout")
        event.putArg("arg.context", aContext)
        this.trigger(event)
    }

    /**
     * 是否已经登录

     * @return 布尔值
     */
    fun userHasLogged(): Boolean {
        // Each call dispatches "event.platform.user" through getUser; there is no cached login
        // state here.
        return getUser() != null
    }

    /**
     * 展示用户中心的logo
     */
    fun showUserCenterLogo(aActivity: Activity?, aPlace: BOLogoPlace?) {
        // The place value is passed through unchanged as "arg.place" beside the activity.
        val event = ParamBundle(this, "event.platform.uc.logo")
        event.putArg("arg.activity", aActivity)
        event.putArg("arg.place", aPlace)
        this.trigger(event)
    }

    /**
     * 显示用户中心
     *
     * @param aActivity 当前的activity
     */
    fun presentUserCenter(aActivity: Activity?) {
        // Opens the user center only if a listener accepts "event.platform.uc".
        val event = ParamBundle(this, "event.platform.uc")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }

    /**
     * This and the three cafe methods below differ only in their event names.
     */
    fun openCafeHome(aActivity: Activity?) {
        val event = ParamBundle(this, "event.platform.event.cafe.open.home")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }

    /**
     * Closes the cafe home through "event.platform.event.cafe.close.home".
     */
    fun closeCafeHome(aActivity: Activity?) {
        val event = ParamBundle(this, "event.platform.event.cafe.close.home")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }

    /**
     * Opens the cafe widget through its own event name.
     */
    fun openCafeWidget(aActivity: Activity?) {
        val event = ParamBundle(this, "event.platform.event.cafe.open.widget")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }

    /**
     * Closes the cafe widget through its own event name.
     */
    fun closeCafeWidget(aActivity: Activity?) {
        val event = ParamBundle(this, "event.platform.event.cafe.close.widget")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }

    /**
     * 得到当前用户信息模型
     *
     * @return 当前用户信息模型
     */
    @get:JvmName("userRef")
    val user: LTUser? get() = getUser()

    /**
     * Works as a request: an accepting listener is expected to put the user into "arg.user" of
     * this same bundle during trigger. Any other object type, or no answer, gives null.
     */
    fun getUser(): LTUser? {
        val event = ParamBundle(this, "event.platform.user")
        this.trigger(event)
        val userobj = event.getArg("arg.user")
        return if (userobj != null && userobj is LTUser) {
            userobj
        } else null
    }

    /**
     * 从后台获取商品列表
     *
     * @param aActivity 当前的activity
     */
    fun getProductsFromStore(aActivity: Activity?) {
        // Product results are not returned here; the accepting listener handles them.
        val event = ParamBundle(this, "event.platform.products")
        event.putArg("arg.activity", aActivity)
        this.trigger(event)
    }


    /**
     * 显示自有支付，用户自行选择支付列表
     *
     * @param aActivity 当前的activity
     * @param aProduct  商品信息
     * @param aParams   额外的参数
     */
    fun showPaymentList(aActivity: Activity?, aProduct: BKProduct?, aParams: Map<String, String>?) {
        // Product and extra params are forwarded as given, without the checks purchaseProduct
        // applies.
        val event = ParamBundle(this, "event.platform.paymentlist")
        event.putArg("arg.activity", aActivity)
        event.putArg("arg.product", aProduct)
        event.putArg("arg.params", aParams)
        this.trigger(event)
    }

    /**
     * 商家直销
     *
     * @param aActivity 当前的activity
     * @param aProduct  商品信息
     * @param aParams   额外的参数，包括 extra1, extra2, number
     */
    fun purchaseProduct(aActivity: Activity?, aProduct: BKProduct?, aParams: Map<String, String>?) {
        // Without a trade listener failures cannot be reported, so the call only logs and returns.
        if (this.tradeListener == null) {
            KHLog.info("CentralController.purchaseProduct: invalid trade listener")
            return
        }

        // Checks run in a fixed order: activity (100103), then product (300100), then server and
        // role (300407).
        if (aActivity == null) {
            this.tradeListener!!.buyProductFailure(ZRError(100103, "Activity is null"))
            return
        }

        if (aProduct == null) {
            this.tradeListener!!.buyProductFailure(ZRError(300100, "MOProduct is null"))
            return
        }
        var extra1: String?
        var extra2: String?
        var number: String?
        if (null != aParams) {
            // Missing or empty extras and number become empty strings, so listeners never receive
            // null for these three args.
            extra1 = aParams["extra1"]
            if (extra1 == null || extra1.isEmpty()) {
                extra1 = ""
            }

            extra2 = aParams["extra2"]
            if (extra2 == null || extra2.isEmpty()) {
                extra2 = ""
            }

            number = aParams["number"]
            if (number == null || number.isEmpty()) {
                number = ""
            }
        } else {
            extra1 = ""
            extra2 = ""
            number = ""
        }

        // Read before the routing decision; only the exact value "Y" selects the third-party
        // payment path.
        val mGameControl = this.getValue("mosdk_gppackage_thirdpay_enable")


        // If gamecore is not loaded this is null, and the safe call treats it as not under
        // control.
        val plugin = this.getPlugin("com.sytevo.lantian.vhaiw.gamecore.Plugin") as Plugin?
        val event: ParamBundle
        // Routing priority: gamecore under control gives "event.platform.purcharse"; else the
        // third-party flag "Y" gives "event.platform.wyzf.start"; else, when server pay records
        // are enabled, the user's saved pay-record flag chooses the record event or wyzf.start;
        // otherwise "event.platform.purcharse".
        if (plugin?.underControl == true) {
            event = ParamBundle(this, "event.platform.purcharse")
        } else if (mGameControl == "Y") {
            event = ParamBundle(this, "event.platform.wyzf.start")
        } else {
            val useGatewayHost = this.getValue("mosdk_platform_should_get_pay_record_from_server")
            if (useGatewayHost != null && "Y".equals(useGatewayHost)) {
                // This branch needs the ptkj plugin loaded and a current user; without either, the
                // cast or the non-null assertion throws.
                val platformPlugin = this.getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin") as com.sytevo.lantian.vhaiw.ptkj.Plugin
                val user = platformPlugin.currentUser
                val id = user!!.getID()
                // The pay-record flag is stored per user id, so each account is checked
                // separately.
                if (SdkPreferences.getPayRecordFlag(aActivity.applicationContext, id)) {
                    event = ParamBundle(this, "event.platform.purcharse.record")
                } else {
                    event = ParamBundle(this, "event.platform.wyzf.start")
                }
            } else {
                event = ParamBundle(this, "event.platform.purcharse")
            }
        }


        // Server and role come from submitGameUserInfor; they are checked only after the event is
        // chosen, and a missing value fails with 300407 without triggering it.
        if (mGameServer == null || mGameServer!!.isEmpty()) {
            KHLog.error("伺服id，角色名未设置")
            this.tradeListener!!.buyProductFailure(ZRError(300407, "伺服id，角色名未设置"))
            return
        }

        if (mGameRole == null || mGameRole!!.isEmpty()) {
            KHLog.error("伺服id，角色名未设置")
            this.tradeListener!!.buyProductFailure(ZRError(300407, "伺服id，角色名未设置"))
            return
        }
        // All purchase args are attached only after every check has passed.
        event.putArg("arg.activity", aActivity)
        event.putArg("arg.product", aProduct)
        event.putArg("arg.product.number", number)
        event.putArg("arg.server", mGameServer)
        event.putArg("arg.role", mGameRole)
        event.putArg("arg.extra.1", extra1)
        event.putArg("arg.extra.2", extra2)
        this.trigger(event)
    }

    //endregion

    //region <Share>
    /**
     * 分享对象列表
     */
    private val mShares = HashMap<QDShareType, MKShare>()

    /**
     * 获取分享对象
     * @param type 分享类型.
     * @return 分享对象.
     */
    fun getShare(type: QDShareType): MKShare? {
        // Returns null for a type with no registered share object.
        return if (mShares.containsKey(type)) mShares[type] else null
    }

    /**
     * 设置分享对象
     * @param type 分享类型.
     * @param share 分享对象.
     * @return 设置ok, 返回true, 否则返回 false.
     */
    fun setShare(type: QDShareType, share: MKShare?): Boolean {
        // The first registration for a type wins; the existing-type check comes before the null
        // check, so a null share for a taken type logs "share exists".
        if (mShares.containsKey(type)) {
            KHLog.info("CentralController.setShare: share exists - " + type)
            return false
        } else if (share == null) {
            KHLog.info("CentralController.setShare: share object is null")
            return false
        } else {
            mShares[type] = share
            return true
        }
    }

    /**
     * 分享数据到特定分享平台
     * @param activity 当前activity
     * @param type  分享类型.
     * @param info  分享内容.
     */
    fun share(activity: Activity?, type: QDShareType, info: Bundle?) {
        // A missing type only logs; the share is called directly rather than through an event.
        if (mShares.containsKey(type)) {
            val share = mShares[type]
            share!!.share(activity, info)
        } else {
            KHLog.info("CentralController.share: share not exists - " + type)
        }
    }
    //endregion


    //region <ApplicationInit>
    /**
     * The application reference.
     */
    private var application: Application? = null

    /**
     * 主 activity 名称
     */
    private var mainActivityName = ""

    /**
     * 按 AAS 配置完成初始化：设置语言、加载并初始化插件
     *
     * @param client the AAS config client.
     * @param progress the progress mode.
     */
    fun ApplicationInit(client: AasConfig, progress: ProgressModel): Boolean {
        // Depends on ApplicationInit(app) having stored the application; before that the non-null
        // assertion throws. The client is used here for log status and the plugin list, but
        // getValue reads the aasClient field, not this parameter.
        val aContext = this.application!!.applicationContext
        // Each step raises the progress maximum before doing work and adds progress after it, so
        // the bar reflects completed steps.
        progress.addMax(1)
        progress.setTag("set locale")

        // The system language is applied even when a different language is saved in
        // SdkPreferences; the saved value is only written when none exists yet.
        var sysLanguage = this.getSystemLanguage(aContext)

        val platformLanguage = SdkPreferences.getLanguage(aContext)
        if (platformLanguage == null || platformLanguage.isEmpty()){
            SdkPreferences.saveLanguage(aContext, sysLanguage)
        }
        KHLog.info("client.getValue(ARG_MOSDK_LOCALE)" + sysLanguage)
        // An empty system language falls back to "zh-Hant".
        if (sysLanguage.isNotEmpty()) {
            KHLog.info("CentralController.ApplicationInit: locale - " + sysLanguage)
        } else {
            KHLog.info("CentralController.ApplicationInit: default locale")
            sysLanguage = "zh-Hant"
        }
        this.setLocale(sysLanguage)
        progress.addProgress(1)

        // Must run before plugins load so the log flag reflects this configuration.
        this.setLogStatus(client)
        // The configured list is followed by four fixed names. Example: "google;appsflyer" becomes
        // "google;appsflyer;wyzf;garrimex;floatwindow;hytracker", and no configured value gives
        // "wyzf;garrimex;floatwindow;hytracker".
        var pluginsString = client.getVar("mosdk_plugins")

        val sb = StringBuffer()
        if (pluginsString != null && !pluginsString.isEmpty()) {
            sb.append(pluginsString)
            sb.append(";")
        }
        sb.append("wyzf")
        sb.append(";")
        sb.append("garrimex")
        sb.append(";")
        sb.append("floatwindow")
        sb.append(";")
        sb.append("hytracker")
        pluginsString = sb.toString()
        KHLog.info("client.getValue(ARG_MOSDK_PLUGINS)" + " = " + pluginsString)

        // After the fixed appends the string is non-empty.
        if (pluginsString.isNotEmpty()) {
            // A configured name that repeats a fixed one, such as "wyzf", is loaded twice;
            // addPlugin rejects the second copy and this returns false.
            if (!this.loadPlugins(pluginsString, progress)) {
                return false
            }

            // Sent after loading and before initialisation, with the application context as
            // "arg.context".
            this.getIpStatus(this.application!!.applicationContext)

            // initPlugins runs over every loaded plugin, including gamecore and imageloader, which
            // ApplicationInit(app) already initialised, so they receive pluginInit again.
            return this.initPlugins(aContext, progress)
        } else {
            progress.setTag("Invalid plugins")
            return false
        }
    }

    /**
     * 处理sdk日志的是否打开
     */
    private fun setLogStatus(client: AasConfig) {
        // The config value is a comma-separated list of app version names compared exactly with
        // DeviceInfo's version. Example: with version "1.3", "1.2,1.3" enables logging but "1.2,
        // 1.3" does not, because " 1.3" keeps its space.
        val aasLogInfo = client.getVar("mosdk_log_enable")
        val curVersion = DeviceInfo.getInstance().version
        // A non-empty list with no match leaves the flag at its previous value; only an empty or
        // missing value sets it to false.
        if (aasLogInfo != null && !aasLogInfo.isEmpty()) {
            var arrStr = aasLogInfo.split(",")
            for (sdk in arrStr) {
                if (curVersion == sdk) {
                    this.isSdkLogEnable = true
                    break
                }
            }
        } else {
            this.isSdkLogEnable = false
        }
    }

    /**
     * 获取是否是非法ip,非法ip相关功能把flag传给关闭
     */
    private fun getIpStatus(aContext: Context) {
        // Listeners decide the IP status; nothing is returned here.
        val event = ParamBundle(this, "event.platform.ip.status")
        event.putArg("arg.context", aContext)
        this.trigger(event)
    }

    /**
     * 初始化成功回调
     */
    fun initSuccess() {
        // A missing init listener makes this a log-only call.
        KHLog.info("CentralController.initSuccess")
        val listener = this.initListener
        listener?.initSuccess(this)
    }

    /**
     * 初始化失败回调
     */
    fun initFailure(message: String?) {
        // A null message becomes empty, and the failure always carries code 100102.
        val msg = message ?: ""
        KHLog.info("CentralController.initFailure: " + msg)
        val listener = this.initListener
        listener?.initFailure(ZRError(100102, msg))
    }

    /**
     * 加载插件，先加载 morlia，再按 ';' 分隔的列表依次加载
     */
    fun loadPlugins(ids: String, progress: ProgressModel): Boolean {
        // morlia is loaded first regardless of the list, and any "morlia" entry in the list is
        // skipped so it is not added twice.
        progress.addMax(1)
        progress.setTag("Load plugin: " + "morlia")
        if (!loadPlugin("morlia")) {
            progress.setTag("Invalid plugin: " + "morlia")
            return false
        }
        progress.addProgress(1)
        // Empty segments are kept by split, and an empty name has no class mapping, so loading
        // fails. Example: config "google;" becomes "google;;wyzf;..." and loadPlugins returns
        // false at the empty entry.
        val pluginNames = ids.split(";").toTypedArray()
        // The maximum is raised by the full count plus one even though morlia entries are skipped.
        // Example: "wyzf;garrimex" adds 1 then 3 to the maximum, but progress only 1 then 2.
        progress.addMax(pluginNames.size + 1)
        for (name in pluginNames) {
            if ("morlia" != name) {
                progress.setTag("Load plugin: " + name)
                if (!loadPlugin(name)) {
                    progress.setTag("Invalid plugin: " + name)
                    return false
                }
                progress.addProgress(1)
            }
        }
        progress.setTag("")
        return true
    }

    /**
     * 按插件名加载插件，忽略列表中的插件视为成功
     */
    private fun loadPlugin(aId: String): Boolean {
        // Names in the ignore set count as loaded without creating anything.
        if (mIgnorePlugins.contains(aId)) {
            KHLog.info("ignore plugin:" + aId)
            return true
        }
        // A name with no mapping gives an empty class name and a failed load.
        val className = getPluginIdWithPluginName(aId)
        if (className.isEmpty()) {
            return false
        }
        // A null instance from AppUtil.newInstance makes the load fail.
        val instance = AppUtil.newInstance(className, LMPlugin::class.java)
        if (instance != null) {
            return addPlugin(instance as LMPlugin)
        }
        return false
    }

    /**
     * 插件名对应的插件类名
     */
    private fun getPluginIdWithPluginName(pluginName: String?): String {
        // Unknown or null names return the empty string, which loadPlugin treats as failure.
        var className = ""
        if (pluginName != null && pluginName.isNotEmpty()) {
            when (pluginName) {
                "appsflyer" -> className = "com.sytevo.lantian.vhaiw.appsflyer.Plugin"
                "gamecore" -> className = "com.sytevo.lantian.vhaiw.gamecore.Plugin"
                "garrimex" -> className = "com.sytevo.lantian.vhaiw.garrimex.Plugin"
                "imageloader" -> className = "com.sytevo.lantian.vhaiw.imageloader.Plugin"
                "google" -> className = "com.sytevo.lantian.vhaiw.google.Plugin"
                "morlia" -> className = "com.sytevo.lantian.vhaiw.ptkj.Plugin"
                "floatwindow" -> className = "com.sytevo.lantian.vhaiw.floatwindow.Plugin"
                "wyzf" -> className = "com.sytevo.lantian.vhaiw.wyzf.Plugin"
                "hytracker" -> className = "com.sytevo.lantian.vhaiw.hytracker.Plugin"
                "facebook" -> className = "com.sytevo.lantian.facebook.Plugin"
                "onestore" -> className = "com.sytevo.lantian.vhaiw.onestore.Plugin"
            }
        }
        return className
    }

    /**
     * 依次初始化已加载的插件
     */
    private fun initPlugins(context: Context, progress: ProgressModel): Boolean {
        // Initialisation stops at the first plugin whose pluginInit returns false; since the map
        // order is not fixed, which plugins were initialised before that is not fixed either.
        val plugins = mPlugins
        val iter = plugins.keys.iterator()
        progress.addMax(plugins.size)
        while (iter.hasNext()) {
            val id = iter.next()
            progress.setTag("Init plugin: " + id)
            val plugin = plugins[id]
            if (!plugin!!.pluginInit(context)) {
                progress.setTag("Init plugin failed: " + id)
                return false
            }
            progress.addProgress(1)
        }
        progress.setTag("")
        return true
    }

    /**
     * 应用初始化
     *
     * @param app
     */
    fun ApplicationInit(app: Application?): Unit {
        // Each guard below reports through initFailure and stops; the application and
        // registrations are stored only once all guards pass.
        KHLog.info("CentralController.ApplicationInit")
        val aApplication = app
        if (aApplication == null) {
            this.initFailure("Invalid application")
            return
        }

        // Facebook app-event activation runs before any of the checks below.
        AppEventsLogger.activateApp(aApplication)

        val aContext = aApplication.applicationContext
        if (aContext == null) {
            this.initFailure("Invalid application context")
            return
        }

        val aPackageManager = aApplication.packageManager
        // The launcher intent of this package gives the main activity's class name, kept in
        // mainActivityName.
        val intent = aPackageManager.getLaunchIntentForPackage(aApplication.packageName)
        if (intent == null) {
            this.initFailure("Failed to get the launch intent")
            return
        }

        val comp = intent.component
        if (comp == null) {
            this.initFailure("Failed to get the intent component name")
            return
        }

        val activityName = comp.className
        if (activityName == null || activityName.isEmpty()) {
            this.initFailure("Invalid main activity name")
            return
        }

        this.mainActivityName = activityName
        KHLog.info("Main activity: " + activityName)
        // From here setLocale, ApplicationInit(client, progress) and
        // sendCustomEventStatistics(eventName) can use the application.
        this.application = aApplication
        // These registrations are reversed in applicationDestroy.
        this.transfer.register(this)
        this.alCallbacks.register(this)

        val deviceInfo = DeviceInfo.getInstance()

        val packageName = aApplication.packageName
        deviceInfo.packageName = packageName
        var packageInfo: PackageInfo? = null
        // A failed lookup is swallowed and leaves DeviceInfo's build number and version as they
        // were, which setLogStatus later compares against.
        try {
            packageInfo = aPackageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {

        }

        if (null != packageInfo) {
            deviceInfo.buildNo = packageInfo.versionCode.toString()
            deviceInfo.version = packageInfo.versionName
        }

        // gamecore and imageloader are loaded and initialised here, before the configured plugin
        // list. A configured list that names either one makes loadPlugins fail on the duplicate
        // id.
        if (this.loadPlugin("gamecore")) {
            val p = this.getPlugin("com.sytevo.lantian.vhaiw.gamecore.Plugin")
            p!!.pluginInit(aContext)
        } else {
            KHLog.info("mosdk:PLUGIN_ID_GameCore 加载失败")
        }

        if (this.loadPlugin("imageloader")) {
            val p = this.getPlugin("com.sytevo.lantian.vhaiw.imageloader.Plugin")
            p!!.pluginInit(aContext)
        } else {
            KHLog.info("mosdk:PLUGIN_ID_ImageLoader 加载失败")
        }

        KHLog.info("mosdk:httpheader = " + deviceInfo)
        // Host and port come from app resources and are read back through getmRequestHost and
        // getmRequestPort.
        mMorliaHost = AppUtil.getStringRes(app!!.getApplicationContext(), "mosdk_morlia_host")
        mMorliaPort = AppUtil.getIntegerRes(app!!.getApplicationContext(), "mosdk_morlia_port")
        KHLog.info("mosdk: host - %s", mMorliaHost)
        KHLog.info("mosdk: prot - %s", mMorliaPort)


    }

    /**
     * The Google status listener is stored before the rest of setup so it is already in place
     * while it runs.
     */
    fun ApplicationInit(app: Application?, googleServerSetupListener: RJGoogleStatusListener?): Unit {
        this.googleServerSetupListener = googleServerSetupListener
        ApplicationInit(app)
    }

    /**
     * SDK 版本号
     *
     * @return
     */
    fun getVersion(): String? {
        return "1.0.20021"
    }

    //region <FloatWindow>
    /**
     * help delegate.
     */
    fun showGarriMexCenter(activity: Activity?) {
        // The garrimex events use underscore-style arg keys rather than the dotted "arg.activity"
        // used elsewhere.
        val event = ParamBundle(this, "event.platform.garrimex.showHelpCenter")
        event.putArg("arg_garrimex_activity", activity)
        this.trigger(event)
    }

    /**
     * Uses the same arg key as showGarriMexCenter with a different event name.
     */
    fun startGarriMexConversation(activity: Activity?) {
        val event = ParamBundle(this, "event.platform.garrimex.startConversation")
        event.putArg("arg_garrimex_activity", activity)
        this.trigger(event)
    }
    //endregion


    /**
     * Present float window.
     *
     * @param activity - the current activity.
     * @param gameUser - the game user infor.
     */
    fun presentFloatWindow(activity: Activity?, gameUser: TQGameUser?) {
        // The float window is shown only when the config value is exactly "Y"; a missing value or
        // any other text returns early.
        if ("Y" != getValue("mosdk_fw_enable")) {
            return
        }

        val event = ParamBundle(this, "event.platform.floatwindow.showfloatwindow")
        event.putArg("arg_floatwindow_activity", activity)
        event.putArg("arg_floatwindow_gameuser", gameUser)
        this.trigger(event)
    }

    /**
     * dismis float window.
     *
     * @param activity - the current activity.
     */
    fun dismisFloatWindow(activity: Activity?) {
        // The event name and arg key here follow a different naming style from the show event.
        val event = ParamBundle(this, "EVENT_floatwindow_dismissfloatwindow")
        event.putArg("arg_floatwindow_activity", activity)
        this.trigger(event)
    }

    /**
     * present announcement panel.
     *
     * @param activity - the current activity.
     */
    fun presentAnnouncement(activity: Activity?) {
        // A null activity throws at the assertion; the dialog is shown directly rather than
        // through an event.
        val dlg = AnnouncementDialog(activity!!)
        dlg.show()
    }

    //region <AnnouncementPanel>
    fun showUpdatelTips(aActivity: QWActivity?, aUser: LTUser?): Boolean {
        // Passes the current aasClient, which may still be null before configuration is set.
        return this.alCallbacks.showUpdateTips(this.aasClient, aActivity, aUser)
    }

    /**
     * Returns whatever AnnouncementManager reports about showing the announcement.
     */
    fun showAnnouncement(activity: Activity?, closeActionListener: View.OnClickListener?): Boolean {
        return this.alCallbacks.showAnnouncement(this.aasClient, activity, closeActionListener)
    }
    //endregion

    //region <FloatWindow>

    /**
     * allow floatwondow to show.
     */
    private var floatwindowItemCanBeShown = true

    /**
     * whether the expaned page.
     */
    fun floatWindowExpaned(context: Context?): Boolean {
        // Reports expanded when showing is disabled; the context is not used by this or the two
        // toggles below.
        return !this.floatwindowItemCanBeShown
    }

    /**
     * disable use window to show.
     * @param context - the activity.
     */
    fun disableFloatWondowToShow(context: Context?) {
        // Sets the flag read by floatWindowExpaned.
        this.floatwindowItemCanBeShown = false
    }

    /**
     * enable use window to show.
     * @param context - the activity.
     */
    fun enableFloatWondowToShow(context: Context?) {
        // Restores the default state set at construction.
        this.floatwindowItemCanBeShown = true
    }


    //endregion

    //region <登录后必然要做的事件统计 服务器 角色名 通关新手教程>

    /**
     * 发送事件到第三方
     *
     */
    fun sendCustomEventStatistics(eventName: String?): Unit {
        // Reading the application asserts non-null, so this overload throws if
        // ApplicationInit(app) has not stored one.
        val ctx = this.application!!.applicationContext
        if (ctx == null) {
            KHLog.info("mosdk: sendCustomEventStatistics context == null")
            return
        }
        val event = ParamBundle(this, "event.platform.event.statistics")
        event.putArg("arg.context", ctx)
        event.putArg("arg.event.statistics.name", eventName)
        this.trigger(event)
    }

    /**
     * 发送事件到第三方
     *
     */
    fun sendCustomEventStatistics(context: Context?, eventName: String?): Unit {
        // This overload takes the context from the caller and only logs when it is null.
        if (context == null) {
            KHLog.info("mosdk: sendCustomEventStatistics context == null")
            return
        }
        val event = ParamBundle(this, "event.platform.event.statistics")
        event.putArg("arg.context", context)
        event.putArg("arg.event.statistics.name", eventName)
        this.trigger(event)
    }

    /**
     * The three helpers send fixed event names through the context-taking overload.
     */
    fun gameServerSelected(context: Context?): Unit {
        sendCustomEventStatistics(context, "gameserver")
    }

    /**
     * Sends the "role" statistics event.
     */
    fun gameRoleCreated(context: Context?): Unit {
        sendCustomEventStatistics(context, "role")
    }

    /**
     * Sends the "novicetutorial" statistics event.
     */
    fun theNoviceTutorialHasPassed(context: Context?): Unit {
        sendCustomEventStatistics(context, "novicetutorial")
    }
    //endregion

    //region <WebView options>
    /**
     * 请求端口
     */
    private var mMorliaPort = 0

    /**
     * 请求端口
     *
     * @return
     */
    fun getmRequestPort(): Int {
        // Zero until ApplicationInit(app) reads the port resource.
        return mMorliaPort
    }

    /**
     * 地址域名
     */
    private var mMorliaHost: String? = null

    /**
     * 地址域名
     *
     * @return
     */
    fun getmRequestHost(): String? {
        // Null until ApplicationInit(app) reads the host resource.
        return mMorliaHost
    }

    /**
     * These properties produce JVM getters named getMRequestHost and getMRequestPort, so they do
     * not clash with the explicit getters above.
     */
    val mRequestHost get() = mMorliaHost
    val mRequestPort get() = mMorliaPort

    //endregion

    //region <Delegate getter>

    /**
     * 获取SDK的id
     *
     * @return
     */
    public fun getSDKDeviceID(aContext: Context): String? {
        // The context is not used; the id comes from the config client, or null without one.
        return if (aasClient != null) {
            this.aasClient!!.deviceId
        } else {
            null
        }
    }

    /**
     * 获取服务器的分组
     *
     * @return
     */
    public fun getSDkGameLevel(): TLGameLevel {
        var curLevel: TLGameLevel
        // Values 0 to 6 map to the matching level and anything else to UNDERZERO; the assertion
        // throws when no config client is set. Example: initResult -1 gives UNDERZERO.
        when (this.aasClient!!.initResult) {
            0 -> curLevel = TLGameLevel.ZERO
            1 -> curLevel = TLGameLevel.ONE
            2 -> curLevel = TLGameLevel.TWO
            3 -> curLevel = TLGameLevel.THREE
            4 -> curLevel = TLGameLevel.FOUR
            5 -> curLevel = TLGameLevel.FIVE
            6 -> curLevel = TLGameLevel.SIX
            else -> curLevel = TLGameLevel.UNDERZERO
        }
        return curLevel
    }

    /**
     * 设置游戏的服务器和角色

     */
    fun submitGameUserInfor(aGameServer: String?, aGameRole: String?): Unit {
        // Null values are stored as given; purchaseProduct later rejects them with 300407.
        mGameServer = aGameServer
        mGameRole = aGameRole
        gameUserInforHasBeenSetUp()
    }

    /**
     * game serve and game role has been setted up.
     */
    private fun gameUserInforHasBeenSetUp(): Unit {
        // The user arg comes from getUser, which dispatches its own event while this one is being
        // built.
        val event = ParamBundle(this, "mosdk_evetnt_game_user_infor_has_been_setted_up")
        event.putArg("arg.context", this.application?.applicationContext)
        event.putArg("arg.user", this.getUser())
        this.trigger(event)
    }

    fun getmGameServer(): String? {
        return mGameServer
    }

    fun getmGameRole(): String? {
        return mGameRole
    }

    /**
     * 判断初始化是否完成
     *
     * @return
     */
    public fun isRequestSuccessfully(): Boolean {
        // True only when a config client exists and reports itself initialised.
        if (this.aasClient != null) {
            if (this.aasClient!!.isInitialized) {
                return true
            }
        }
        return false
    }

    //endregion

    //region <Google Start>
    /**
     * google监听
     */
    private var googleServerSetupListener: RJGoogleStatusListener? = null
    //endregion

    fun getApplication(): Application? {
        return application
    }

    /**
     * Returns the internal array itself, so writes by callers change the supported list.
     */
    fun getLocales(): Array<String> {
        return locales
    }

    /**
     * Returns the same mutable HashMap behind a read-only Map type.
     */
    fun getBillings(): Map<KHBillingType, PaymentService> {
        return billings
    }

    fun getInitListener(): QKInitCallBack? {
        return initListener
    }

    fun getLoginListener(): QYLoginCallBack? {
        return loginListener
    }

    fun getLogoutListener(): TBLogoutCallBack? {
        return logoutListener
    }

    fun getTradeListener(): QZTradeDelegate? {
        return tradeListener
    }

    fun getShareListener(): MKShareDelegate? {
        return shareListener
    }

    /**
     * Empty until ApplicationInit(app) has found the launcher activity.
     */
    fun getMainActivityName(): String {
        return mainActivityName
    }

    fun getTransfer(): FileTransfer {
        return transfer
    }

    fun getGoogleServerSetupListener(): RJGoogleStatusListener? {
        return googleServerSetupListener
    }

    //region <Singleton>
    companion object {

        /**
         * The single SyteVo object reference.
         */
        private val gInstance = SyteVo()

        /**
         * 得到HaiWan 类的单例对象
         *
         * @return The SyteVo reference.
         */
        @JvmStatic
        fun shared(): SyteVo {
            // Returns the object created when the companion was initialised; no lazy creation
            // happens here.
            return gInstance
        }

        /**
         * Exposes the same singleton as a static field for Java callers.
         */
        @JvmField
        val instance: SyteVo = gInstance

        @JvmStatic
        fun getInstance(): SyteVo = gInstance
    }
    //endregion

    private var bindDelegate: NHWAccountBindDelegate? = null
    /**
     * The bind delegate is only stored and returned here.
     */
    fun getBindDelegate(): NHWAccountBindDelegate? {
        return bindDelegate
    }

    fun setBindDelegate(bindDelegate: NHWAccountBindDelegate?) {
        this.bindDelegate = bindDelegate
    }

    private fun loadImage() {
    }

}
