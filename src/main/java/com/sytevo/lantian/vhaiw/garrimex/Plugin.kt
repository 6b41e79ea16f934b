/*
 * Connects the host SDK's event bus to GarriMexSupport. pluginInit stores the api id, key and
 * domain from SyteVo, starts GarriMexSupport at once only when the game level is ZERO, and
 * registers the plugin as a listener. accept passes the logged-in user and game role to
 * GarriMexSupport and opens the FAQ or conversation screens on request. A show request that
 * arrives before onGarriMexInitialized starts GarriMexSupport and records itself in pendingAction,
 * and that callback replays it. setUserInfo also saves the server and role per user id in
 * SdkPreferences, so later logins without role data can reuse them.
 */
package com.sytevo.lantian.vhaiw.garrimex

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.TLGameLevel
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.platformapi.SdkPreferences
import com.sytevo.lantian.vhaiw.ui.QWActivity

import net.garrimex.config.ConversationConfig
import net.garrimex.config.FaqConfig
import net.garrimex.config.UserConfig
import net.garrimex.config.enums.ConversationIntent
import net.garrimex.config.enums.ShowConversationMoment
import net.garrimex.init.GarriMexSupport
import net.garrimex.ui.listener.OnGarriMexInitializedCallback

class Plugin : LMPlugin, YQConstants, ParamFilter, OnGarriMexInitializedCallback {

    /**
     * Becomes true only inside onGarriMexInitialized, not when init is called.
     */
    private var initialized: Boolean = false
    /**
     * 0 means nothing is waiting, 1 means a conversation and 2 means the FAQs. Each show call sets
     * it while not initialized and clears it after showing, so only the latest request waits for
     * the callback.
     */
    private var pendingAction: Int = 0
    /**
     * The last activity delivered by a show event; onGarriMexInitialized replays the pending
     * action with it.
     */
    private var activity: Activity? = null
    private lateinit var mAppKey: String
    private lateinit var mDomainName: String
    private lateinit var mAppId: String
    /**
     * Because this is lateinit, one of the two user events must assign it before setUserInfo runs.
     */
    private lateinit var mUser:LTUser
    /**
     * Turned on by the first game-user-info event and never reset here. It decides whether
     * setUserInfo takes role data from SyteVo or from SdkPreferences.
     */
    private var hasUserInfo:Boolean = false

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.garrimex.Plugin"
    }

    override fun pluginName(): String {
        return "garrimex"
    }

    override fun pluginVersion(): String? {
        return null
    }

    override fun pluginInVersion(): String? {
        return null
    }

    /**
     * Each of the three config values must be non-empty, or the method returns false before
     * registering. Values checked earlier are still stored when a later one is missing.
     */
    override fun pluginInit(aContext: Context?): Boolean {
        val mosdk = SyteVo.getInstance()
        val apiId = mosdk.getValue("mosdk_garrimex_api_id")
        val apiKey = mosdk.getValue("mosdk_garrimex_api_key")
        val domainName = mosdk.getValue("mosdk_garrimex_domain_name")
        if (null == apiId || apiId.isEmpty()) {
            KHLog.info("mosdk:garrimex app_key == null")
            return false
        }
        mAppId = apiId

        if (null == apiKey || apiKey.isEmpty()) {
            KHLog.info("mosdk:garrimex app_key == null")
            return false
        }
        mAppKey = apiKey

        if (null == domainName || domainName.isEmpty()) {
            KHLog.info("mosdk:garrimex domain_name == null")
            return false
        }
        mDomainName = domainName

        // At any other game level, the first showConversation or showFaqs call starts
        // GarriMexSupport. The listener is registered either way.
        if(SyteVo.getInstance().getSDkGameLevel() == TLGameLevel.ZERO){
            initGarriMex()

        }
        return registerListener()
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginOnDestroy(aContext: Context?) {

    }

    override fun pluginActivityResult(
        aActivity: Activity?,
        aRequestCode: Int,
        aResultCode: Int,
        aData: Intent?
    ): Boolean {
        return false
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun pluginDestory() {

    }

    private fun registerListener(): Boolean {
        SyteVo.getInstance().addListener(this)

        return true
    }

    override fun accept(event: ParamBundle?): Boolean {
        // The event is dereferenced with !!, so a null event throws instead of being ignored.
        val name = event!!.name
        if (name != null && name.isNotEmpty())
            when (name) {
                "mosdk_evetnt_game_user_infor_has_been_setted_up"->{
                    // The flag is set before setUserInfo so that the call uses the server and role
                    // held by SyteVo.
                    hasUserInfo = true
                    val context = event.getArg("arg.context") as Context
                    mUser = event.getArg("arg.user") as LTUser
                    setUserInfo(context)
                    return false
                }
                "event.platform.billing.userHasLogged" -> {
                    // This path does not set hasUserInfo. Unless a game-user-info event came
                    // earlier, setUserInfo falls back to the values saved in SdkPreferences for
                    // this user id.
                    val activity = event.getArg("arg.activity") as QWActivity
                    mUser = event.getArg("arg.user") as LTUser
                    setUserInfo(activity.applicationContext)
                    return false
                }
                "event.platform.garrimex.showHelpCenter" -> {
                    // The level is fixed at 30. In showFaqs that lands in the under-50 branch: the
                    // conversation button always shows, and the bot page offers a human-support
                    // button.
                    activity = event.getArg("arg_garrimex_activity") as Activity
                    //App的用户等级（游戏）为20以下显示FAQ,20～50显示FAQ和BOT,50以上显示HumanSupport
                    showFaqs(activity, 30)
                    // The two show events are the only ones for which accept returns true.
                    return true
                }
                "event.platform.garrimex.startConversation" -> {
                    activity = event.getArg("arg_garrimex_activity") as Activity
                    // Level 30 lies in the 21 to 49 range of showConversation, so the conversation
                    // opens on the bot page.
                    showConversation(activity, 30)
                    return true
                }
            }
        return false
    }

    private fun setUserInfo(context: Context) {
        var userConfig:UserConfig
        // The user id is always set. Server and name come from SyteVo, or else from the pair saved
        // for this id (first is the server, second the name). Both are left out when nothing is
        // saved.
        var id = mUser.getID()
        if (hasUserInfo) {
            var serverId = SyteVo.getInstance().getmGameServer()
            var name  = SyteVo.getInstance().getmGameRole()
            userConfig = UserConfig.Builder()
                .setUserId(id)
                .setServerId(serverId)
                .setUserName(name)
                .build()
            // The config may carry a null server or name, but the pair is saved to SdkPreferences
            // under the user id only when both are present.
            if(serverId != null && name != null) {
                SdkPreferences.saveGameUserInfo(
                    context,
                    serverId,
                    name,
                    id
                )
            }
        }else{
            // fall back to the server and role saved for this user, if any
            val gameUserInfo = SdkPreferences.getGameUserInfo(context, id)
            if(gameUserInfo != null){
                userConfig = UserConfig.Builder()
                    .setUserId(id)
                    .setServerId(gameUserInfo.first)
                    .setUserName(gameUserInfo.second)
                    .build()
            }else{
                userConfig = UserConfig.Builder()
                    .setUserId(id)
                    .build()
            }
        }
        GarriMexSupport.updateUserInfo(userConfig)
    }
    /**
     * Replays the request recorded while GarriMexSupport was starting, using the stored activity.
     * With pendingAction 0 it only marks the plugin ready. The replayed show call resets
     * pendingAction to 0.
     */
    override fun onGarriMexInitialized() {
        initialized = true
        when (pendingAction) {
            1 -> {
                showConversation(activity, 30)
            }
            2 -> {
                showFaqs(activity, 30)
            }
        }
    }

    private fun initGarriMex() {
        //application for garrimex sdk init
        val application = SyteVo.getInstance().getApplication() as Context
        GarriMexSupport.init(
            application,
            mAppKey,
            mDomainName,
            mAppId
        )

        // The callback is registered after init, and every show call made before it fires calls
        // initGarriMex again.
        GarriMexSupport.setOnGarriMexInitializedCallback(this)
    }

    fun showConversation(activity: Activity?, userLevel: Int) {
        if (!initialized) {
            KHLog.info("GarriMex:showConversation mIsinit == false")
            initGarriMex()
            pendingAction = 1
            return
        }
        // Levels 21 to 49 get the bot page and levels above 50 get human support. Level 50 and
        // anything up to 20 fall through to a default config with no intent set.
        val conversationConfigBuilder = ConversationConfig.Builder()
        //Showing BOT page while userLevel is from 21 to 49
        if ((21 <= userLevel) && (49 >= userLevel)) {
            conversationConfigBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT)
            conversationConfigBuilder.setAlwaysShowHumanSupportButtonInBotPage(true)
        } else if (userLevel > 50) {
            //Enter HumanSupport automatically
            conversationConfigBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT)
            conversationConfigBuilder.setWelcomeMessage("THIS IS YOUR SPECIAL WELCOME MESSAGE")
        }
        GarriMexSupport.showConversation(conversationConfigBuilder.build())
        // Cleared only after something is shown, so the callback has nothing left to replay.
        pendingAction = 0
    }

    fun showFaqs(activity: Activity?, userLevel: Int) {
        if (!initialized) {
            initGarriMex()
            pendingAction = 2
            KHLog.info("GarriMex:showFAQs mIsinit == false")
            return
        }
        // The branch edges differ from showConversation. At 19 the conversation button shows only
        // after an unhelpful mark. From 20 to 49 it always shows, with the bot page and
        // human-support button. At 50 or more it always shows and enters human support with the
        // welcome message.
        val faqConfigBuilder = FaqConfig.Builder()
        val conversationConfigBuilder = ConversationConfig.Builder()
        if (userLevel < 20) { //show buttonConversationPage after FAQs page if user marking unhelpful
            faqConfigBuilder.setShowConversationMoment(ShowConversationMoment.AFTER_MARKING_UNHELPFUL)
        } else if (userLevel < 50) { //Showing BotPage button for User Level from 20 to 50
            faqConfigBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS)
            conversationConfigBuilder.setAlwaysShowHumanSupportButtonInBotPage(true) //show HumanSupport button
            faqConfigBuilder.setConversationConfig(conversationConfigBuilder.build())
        } else { //Showing Conversation button for User Level 50 or more
            faqConfigBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS)
            conversationConfigBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT) //enter HumanSupport
            conversationConfigBuilder.setWelcomeMessage("THIS IS YOUR SPECIAL WELCOME MESSAGE") //Passing the welcome message
            faqConfigBuilder.setConversationConfig(conversationConfigBuilder.build())
        }
        GarriMexSupport.showAllFAQSections(faqConfigBuilder.build())
        pendingAction = 0
    }

}
