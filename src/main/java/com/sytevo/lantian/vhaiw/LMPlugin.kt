/*
 * Contract for a plugin: identity and version queries, init, activate, inactivate and destroy
 * hooks taking a Context, plus forwarding of new intents and activity results.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.content.Context
import android.content.Intent

interface LMPlugin {

    fun pluginId(): String?

    fun pluginName(): String?

    fun pluginVersion(): String?

    fun pluginInVersion(): String?

    fun pluginInit(aContext: Context?): Boolean

    fun pluginActived(aContext: Context?): Boolean

    fun pluginInactived(aContext: Context?): Boolean

    fun pluginDestory()

    fun pluginOnDestroy(aContext: Context?)

    fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean

    fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean
}
