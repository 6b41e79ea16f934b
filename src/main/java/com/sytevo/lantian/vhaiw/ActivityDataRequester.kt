package com.sytevo.lantian.vhaiw

import android.os.Handler
import android.os.Message
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * 活动数据请求器
 */
open class ActivityDataRequester {

    /**
     * Points at this object after initialize; both worker threads call performRequest through it.
     */
    private var parent: ActivityDataRequester? = null
    private var activity: QWActivity? = null
    private var requestHost: String? = null
    private var requestPort = 0
    private var requestPath: String? = null
    private var handler: ResultHandler? = null

    /**
     * If this is null, a SUCCESS result is ignored, while the error codes other than 500200 are
     * still shown.
     */
    var listener2: ResultCallback2? = null
    @get:JvmName("listenerRef") val listener get() = listener2
    fun getListener() = listener2
    fun setListener(l: ResultCallback2?) { listener2 = l }
    fun setCallback(l: ResultCallback2?) { listener2 = l }

    /**
     * 初始化
     */
    fun initialize(activity: QWActivity?, host: String?, port: Int, path: String?) {
        parent = this
        this.activity = activity
        requestHost = host
        requestPort = port
        requestPath = path
        // The Handler is tied to the Looper of the thread running initialize, which decides where
        // handleResult and the listener run.
        handler = ResultHandler(parent!!)
    }

    private class ResultHandler(private val parent: ActivityDataRequester) :
        Handler() {
        override fun handleMessage(aMsg: Message) {
            parent.handleResult(aMsg.what, aMsg.obj)
        }
    }

    /**
     * aObj is the map filled by performRequest. For SUCCESS it carries a "data" entry that may be
     * null, and for 500200 it carries "code" and "message".
     */
    private fun handleResult(tag: Int, aObj: Any?) {
        QWActivity.hideLoading()
        when (tag) {
            SUCCESS -> if (listener2 != null) {
                val resultMap = aObj as HashMap<*, *>
                try {
                    if (resultMap.containsKey("data")) {
                        // performRequest always stores the "data" key, possibly with a null value,
                        // so this null check is the case that usually applies.
                        if (resultMap["data"] == null) {
                            deliverResult(tag, null)
                        } else {
                            deliverResult(tag, resultMap["data"])
                        }
                    } else {
                        deliverResult(tag, null)
                    }
                } catch (e1: JSONException) {
                    KHLog.info("getActivityData==JSONException=====================$e1")
                    AppUtil.showErrorRes(activity, "mosdk_str_i_data_error")
                }
            }
            NETWORK_ERROR -> {
                KHLog.info("requestActivityData failed - network.")
                AppUtil.showErrorRes(activity, "mosdk_str_i_network_error")
            }
            DATA_ERROR -> {
                KHLog.info("invalid requestActivityData data")
                AppUtil.showErrorRes(activity, "mosdk_str_i_data_error")
            }
            ARGS_ERROR -> {
                KHLog.info("requestActivityData failed - args.")
                AppUtil.showErrorRes(activity, "mosdk_str_i_args_error")
            }
            // The whole map goes through, so the listener can read both the "code" and the
            // "message" values.
            500200 -> try {
                deliverResult(tag, aObj)
            } catch (e1: JSONException) {
                KHLog.info("mosdk: $e1")
            }
            else -> {
                KHLog.info("requestActivityData failed - unknown.")
                AppUtil.showErrorRes(activity, "mosdk_str_i_unknown_error")
            }
        }
    }

    /**
     * 发送结果
     *
     * @param result : 结果
     * @param data   : 数据
     */
    @Throws(JSONException::class)
    protected open fun deliverResult(result: Int, data: Any?) {
        listener2!!.onResult(result, data)
    }

    /**
     * 请求
     *
     * @param parameters : 参数
     */
    fun request(parameters: Map<String, String>?) {
        // Uses the default isMOSDK of true, so the appid is always prepended.
        activity!!.showLoading("")
        Thread {
            val extraData: MutableMap<String, Any?> =
                HashMap()
            val tag = parent!!.performRequest(extraData, parameters)
            val message = Message.obtain(handler)
            message.what = tag
            message.obj = extraData
            message.sendToTarget()
        }.start()
    }

    /**
     * 请求异步
     *
     * @param parameters : 参数
     * @param path       : 是否附带 appid
     */
    fun requestAsync(parameters: Map<String, String>?, path: Boolean) {
        activity!!.showLoading("")
        Thread {
            val extraData: MutableMap<String, Any?> =
                HashMap()
            val tag =
                parent!!.performRequest(extraData, parameters, path)
            val message = Message.obtain(handler)
            message.what = tag
            message.obj = extraData
            message.sendToTarget()
        }.start()
    }

    /**
     * 进行请求
     *
     * @param data   : 数据
     * @param params : 参数
     * @param isMOSDK : 是否附带 appid
     * @return int
     */
    private fun performRequest(
        data: MutableMap<String, Any?>,
        params: Map<String, String>?,
        isMOSDK: Boolean = true,
    ): Int {
        val platform = SyteVo.getInstance()
        val host = requestHost
        val port = requestPort
        val path = requestPath
        val appId =
            platform.getValue("mosdk_morlia_app_id")
        val args = StringBuilder()
        // For example, app id A with params {k=v} gives "&appid=A&k=v", and with the flag false
        // gives "&k=v".
        if (isMOSDK) {
            args.append("&appid=")
            args.append(appId)
        }
        if (params != null) {
            for ((key, value) in params) {
                args.append("&$key=")
                args.append(value)
            }
        }
        val strArgs = args.toString()
        KHLog.info("http_request=======================$host:$port:$path:$strArgs")
        val result = AppUtil.requestUrl(
            "POST",
            true,
            host,
            port,
            path,
            "",
            strArgs
        )
        // A null or empty reply counts as a network failure, and nothing is put in data.
        if (result == null || result.isEmpty()) {
            return NETWORK_ERROR
        }
        try {
            KHLog.info("getActivityData=======================$result")
            val json = JSONObject(result)

            val code = json.getInt("ret")
            // "error" is read before "ret" is checked, so a reply without it yields DATA_ERROR
            // even when ret is 0.
            val errorMsg = json.getString("error")
            if (code != 0) {
                data["code"] = code
                data["message"] = errorMsg
                return 500200
            }

            // 请求的结果数据
            val requestData =
                if (json.has("data")) json.getJSONObject("data") else null
            data["data"] = requestData
            return SUCCESS
        } catch (e1: JSONException) {
            KHLog.info("getActivityData==JSONException=====================$e1")
        }
        return DATA_ERROR
    }

    companion object {
        private const val ARGS_ERROR = 100103
        private const val SUCCESS = 0
        private const val DATA_ERROR = 100101
        private const val NETWORK_ERROR = 100100
    }

}
