/*
 * Sends a POST request on a background thread to the host, port and path stored by initialize,
 * turns the JSON reply into a result code plus a map, and posts both through a Handler so that
 * handleResult runs on the thread that called initialize. initialize must come before request,
 * since request and the worker thread dereference activity and parent with !!. On success the
 * reply's "data" value goes to the listener through the overridable deliverResult; other codes
 * show an error resource or error code through AppUtil. The loading indicator is shown by request
 * and hidden as soon as any result arrives.
 */
package com.sytevo.lantian.vhaiw

import android.os.Handler
import android.os.Message
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

open class ActivityDataLoader {

    private var activity: QWActivity? = null
    private var requestHost: String? = null
    private var requestPort = 0
    private var requestPath: String? = null
    private var handler: ResultHandler? = null
    /**
     * Set to this by initialize; the worker thread in request calls performRequest through it.
     */
    private var parent: ActivityDataLoader? = null

    /**
     * When null, a successful result is dropped, while error results are still shown to the user.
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
        this.activity = activity
        requestHost = host
        requestPort = port
        requestPath = path
        parent = this
        // Handler() binds to the Looper of the current thread, so initialize must run on a thread
        // that has one, usually the UI thread.
        handler = ResultHandler(parent!!)
    }

    class ResultHandler(private val loader: ActivityDataLoader) : Handler() {
        override fun handleMessage(msg: Message) {
            loader.handleResult(msg.what, msg.obj)
        }
    }

    /**
     * 请求
     *
     * @param params
     */
    fun request(params: Map<String, String>?) {
        // The indicator stays up until handleResult calls hideLoading for whatever code comes
        // back.
        activity!!.showLoading("")
        Thread {
            // performRequest fills this map on the worker thread, and it is read only after being
            // handed to the Handler as message.obj.
            val extraData: MutableMap<String, Any?> = HashMap()
            val tag = parent!!.performRequest(extraData, params)
            val message = Message.obtain(handler)
            message.what = tag
            message.obj = extraData
            message.sendToTarget()
        }.start()
    }

    /**
     * Params become "&key=value" pairs with values appended as they are, e.g. {a=1, b=2} gives
     * "&a=1&b=2". The method returns NETWORK_ERROR for a null or empty reply, 500200 with "code"
     * and "message" when "state" is non-zero, SUCCESS with an optional "data" entry when it is
     * zero, and DATA_ERROR for any JSONException, such as a missing "state" key.
     */
    private fun performRequest(data: MutableMap<String, Any?>, params: Map<String, String>?): Int {
        val host = requestHost
        val port = requestPort
        val path = requestPath
        val args = StringBuilder()
        if (params != null) {
            for ((key, value) in params) {
                args.append("&$key=")
                args.append(value)
            }
        }
        val strArgs = args.toString()
        KHLog.info("http_request=======================$host:$port:$path:$strArgs")
        val result = AppUtil.requestUrl("POST", true, host, port, path, "", strArgs)
        if (result.isNullOrEmpty()) {
            return NETWORK_ERROR
        }
        try {
            KHLog.info("get =======================$result")
            val json = JSONObject(result)
            val code = json.getInt("state")
            data["code"] = code
            if (code != 0) {
                // A non-zero state without a "message" key throws here, so the result becomes
                // DATA_ERROR even though "code" has already been stored.
                val message = json.getString("message")
                data["code"] = code
                data["message"] = message
                return 500200
            }
            // json.get keeps the raw JSON value, which may be an object, an array or a scalar.
            if (json.has("data")) data["data"] = json.get("data")
            return SUCCESS
        } catch (e: JSONException) {
            KHLog.info("==JSONException=====================$e")
        }
        return DATA_ERROR
    }

    fun handleResult(tag: Int, aObj: Any) {
        QWActivity.hideLoading()
        when (tag) {
            SUCCESS -> {
                if (listener2 != null) {
                    // request always puts a HashMap in message.obj, so this cast holds for
                    // messages sent through it.
                    val resultMap = aObj as HashMap<*, *>
                    try {
                        if (resultMap.containsKey("data")) {
                            deliverResult(tag, resultMap["data"])
                        } else {
                            deliverResult(tag, null)
                        }
                    } catch (e1: JSONException) {
                        KHLog.info("getActivityData==JSONException=====================$e1")
                        AppUtil.showErrorRes(activity, "mosdk_str_i_data_error")
                    }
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
            500200 -> {
                val resultMap = aObj as HashMap<*, *>
                // Stored as an Int by performRequest from the "state" field.
                val code = resultMap["code"] as Int
                AppUtil.showErrorCode(activity, code)
            }
            else -> {
                KHLog.info("requestActivityData failed - unknown.")
                AppUtil.showErrorRes(activity, "mosdk_str_i_unknown_error")
            }
        }
    }

    @Throws(JSONException::class)
    protected open fun deliverResult(result: Int, data: Any?) {
        listener2!!.onResult(result, data)
    }

    companion object {
        private const val SUCCESS = 0
        private const val NETWORK_ERROR = 100100
        private const val DATA_ERROR = 100101
        private const val ARGS_ERROR = 100103
    }
}
