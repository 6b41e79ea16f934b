/*
 * Runs image processing on a background thread when the plugin starts and records whether it
 * succeeded. pluginInit stores the Context that startImageLoading's thread needs, so it must run
 * first. A null Context makes pluginInit return false without registering anything. The thread
 * calls ImageLoader.dealWithImages and then triggers a bundle named success or failed, depending
 * on isImagesDealt. accept sets imageLoaded from those same two names, and startImageLoading
 * returns early while the flag is true.
 */
package com.sytevo.lantian.vhaiw.imageloader

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.LMPlugin
import com.sytevo.lantian.vhaiw.ParamBundle
import com.sytevo.lantian.vhaiw.ParamFilter
import com.sytevo.lantian.vhaiw.YQConstants

class Plugin : LMPlugin, YQConstants, ParamFilter {
    private lateinit var mContext: Context
    /**
     * Starts false, and only accept changes it.
     */
    private var imageLoaded = false

    override fun pluginInit(aContext: Context?): Boolean {
        if (aContext == null) {
            return false
        }
        mContext = aContext
        SyteVo.getInstance().addListener(this)
        startImageLoading()
        return true
    }

    override fun pluginDestory() {
        SyteVo.getInstance().removeListener(this)
    }

    override fun accept(param: ParamBundle?): Boolean {
        val name = param!!.name
        if (!name.isNullOrEmpty()) {
            when (name) {
                "mosdk.image.loading.status.success" -> imageLoaded = true
                "mosdk.image.loading.status.failed" -> imageLoaded = false
            }
        }
        return false;
    }

    /**
     * The guard skips work only after a success bundle has been accepted. A call made while a load
     * is still running starts a second thread.
     */
    fun startImageLoading() {
        if (imageLoaded) {
            return
        }
        object : Thread() {
            override fun run() {
                ImageLoader.getInstance().dealWithImages(mContext)
                // The bundle starts with the success name and is renamed to failed when
                // isImagesDealt is false after dealWithImages returns.
                val param = ParamBundle(this, "mosdk.image.loading.status.success")
                val loader = ImageLoader.getInstance()
                if (!loader.isImagesDealt) {
                    param.name = "mosdk.image.loading.status.failed"
                }
                SyteVo.getInstance().trigger(param)
            }
        }.start()
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        return false
    }

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.imageloader.Plugin"
    }

    override fun pluginInVersion(): String {
        return "image loader"
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginName(): String {
        return "imageloader"
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun pluginOnDestroy(aContext: Context?) {
    }

    override fun pluginVersion(): String {
        return "1.0"
    }
}
