/*
 * Keeps app configuration that a remote server supplies, caches it as JSON in the "mosdk" shared
 * preferences, and also requests ad records from a fixed ad endpoint. initialize picks the path:
 * with no cached JSON, authorize posts a request with time "0", signed with the MD5 of the app's
 * single signature hash, and builds a new object; with a cache, parseFromString restores it and
 * fetchConfig refreshes it in place. fillFromJson and buildJson convert between the object and
 * JSON holding modified, initResult and appVars, and every successful refresh rewrites the cache.
 * Failures become HKException, which initialize and fetchAd log before returning whatever result
 * they hold.
 */
package com.sytevo.lantian.vhaiw.service

import android.app.Activity
import android.content.Context
import android.os.Build
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.HKException
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.YQConstants
import java.net.MalformedURLException
import java.net.URL
import java.util.Hashtable
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/// 应用可配置字段。
class AasConfig protected constructor(): TimedConfig(), YQConstants{

    /// 获取设备id
    var deviceId: String? = null

        /**
         * Assigned only by fetchConfig after its device check passes; objects made by authorize or
         * parseFromString keep null until then.
         */
        private set

    /// 获取初始化结果。
    var initResult: Int = -1

        /**
         * Stays -1 until fillFromJson reads "initResult"; buildJson writes it back so it survives
         * the cache round trip.
         */
        private set
    /**
     * Set only when fetchConfig gets ret 0 or -12 or authorize succeeds; buildJson does not store
     * it, so a config restored from cache starts false.
     */
    var isInitialized = false
        private set

    // 应用可配置字段。
    private val appVars = Hashtable<String, String?>()

    /**
     * Refreshes this object in place: it checks the device, builds the model string, posts the
     * cached version and merges the server's answer. Any failure throws HKException and leaves
     * earlier fields as they were.
     */
    private fun fetchConfig(context: Context, aasUrl: URL?) {
        // 验证设备信息。
        val deviceId = AppUtil.resolveDeviceId(context)
        // Throws before assignment, so a previous deviceId is kept when resolution fails.
        if (deviceId.isNullOrEmpty()) throw HKException("Invalid device id")
        this.deviceId = deviceId

        // 收集本地化信息。
        val locale = Locale.getDefault()
        // Comma-joined brand, model, OS release and language-country, e.g. brand "b", model "m",
        // release "13" and locale en_US give "b,m,13,en-US"; null Build fields become empty text.
        val model = "${if (Build.BRAND != null) Build.BRAND else ""}," +
                      "${if (Build.MODEL != null) Build.MODEL else ""}," +
                      "${if (Build.VERSION.RELEASE != null) Build.VERSION.RELEASE else ""}," +
                      "${locale.language}-${locale.country}"

        // 跟AAS服务器通讯。
        if (aasUrl == null)
            // With no URL only deviceId is updated; isInitialized is not changed.
            return
        val packageInfo = AppUtil.getPackageInfo2(context)
        // Missing package info stops the refresh before any network call.
        if (packageInfo == null) throw HKException("Invalid package info")
        val requestArgs = Hashtable<String, String?>()
        requestArgs.put("model", model)
        // Sends the version string restored from the cache, unlike authorize, which sends "0".
        requestArgs.put("time", modified)
        requestArgs.put("locale", SyteVo.instance.getSetUpLanguage(context))
        // Falls back to an empty suffix when the key is absent.
        requestArgs.put("gameSuffix", SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")
        // Posts with an empty secret key, whereas authorize signs with the signature hash.
        var data = postForm(aasUrl, "/platform/config/zzzinit", requestArgs, "", "")
        if (data.isNullOrEmpty()) throw HKException("Can't connect to AAS.")
        try {
            var responseJson = JSONObject(data)
            // getInt and getString throw JSONException when "ret" or "error" is missing; it is
            // wrapped at the catch below.
            var resultCode = responseJson.getInt("ret")
            var errorMessage = responseJson.getString("error")
            when (resultCode) {
                // Code 0 merges the response into this object and rewrites the cache; -12 leaves
                // both unchanged but still marks the object initialized. Any other code throws
                // "code:message".
                0, -12 -> {
                    if (resultCode == 0) {
                        // Passing this as the base means keys in the response overwrite existing
                        // appVars while keys it omits are kept.
                        fillFromJson(this, responseJson)
                        // The cache receives the re-serialized object, not the raw response, so it
                        // holds only modified, initResult and appVars.
                        data = buildJson()
                        writeAasJson(context, data)
                    }
                    // 服务器返回可识别的错误代码，停止通讯，并返回当前设置结果。
                    // 此例程有可能会不会修改当前对象，直接返回作为结果。
                    isInitialized = true
                    return
                }
                else ->
                // 刷入配置信息的时候，出现未预料的错误代码。
                    throw HKException("$resultCode:$errorMessage")
            }
        } catch (e: JSONException) {
            throw HKException(e)
        }

    }

    /**
     * Null or empty names and unknown keys all yield null.
     */
    fun getVar(name: String?): String? {
        return if (!name.isNullOrEmpty()) appVars[name] else null
    }

    //region 序列化与反序列化

    private fun buildJson(): String {
        // Produces the same shape fillFromJson reads, so the cached string can be parsed back on
        // the next initialize.
        try {
            var responseJson = JSONObject()

            var jsonSubpart = JSONObject()
            // Hashtable iteration order is unspecified, so key order in the output can vary
            // between runs.
            for ((key, value) in appVars) jsonSubpart.put(key, value)
            responseJson.put("appVars", jsonSubpart)

            responseJson.put("modified", modified)
            responseJson.put("initResult", initResult)

            return responseJson.toString()
        } catch (e: JSONException) {
            KHLog.error("mosdk:" + e)
            throw HKException(e)
        }
    }

    //endregion

    //region 加载
    interface Operations {
        /**
         * Argument order here is width, height, flags; the loader below reorders them for fetchAd.
         */
        fun loadAd(activity: Activity, adKey: String, width: Int, height: Int, flags: Int): AdInfo?
    }

    companion object Loader {

        /**
         * JvmField exposes loader as a static field to Java callers; loadAd forwards to fetchAd,
         * passing flags before width and height.
         */
        @JvmField
        val loader: Operations = object : Operations {
            override fun loadAd(activity: Activity, adKey: String, width: Int, height: Int, flags: Int) =
                fetchAd(activity, adKey, flags, width, height)
        }

        /**
         * Returns null only if no object was created: with an empty cache, any HKException from
         * authorize gives null; with a cache, the parsed config is returned even if the URL is
         * malformed or the refresh fails.
         */
        @JvmStatic
        fun initialize(context: Context): AasConfig? {
            var result: AasConfig? = null
            try {
                val aasUrl = resolveAasUrl(context)
                val aasJson = readAasJson(context)
                val hasCache = aasJson.isNotEmpty()
                if (hasCache) {
                    // Parsed before the URL is validated, so a bad URL still leaves the cached
                    // config as the result.
                    result = parseFromString(aasJson)
                }
                var urlObj: URL? = null
                try {
                    urlObj = URL(aasUrl)
                } catch (exception: MalformedURLException) {
                    throw HKException(exception)
                }
                if (!hasCache) {
                    result = authorize(context, urlObj)
                    KHLog.info("mosdk: authorize")
                } else {
                    // result is non-null here because parseFromString either returns an object or
                    // throws.
                    result!!.fetchConfig(context, urlObj)
                    KHLog.info("mosdk: aasSync")
                }
                KHLog.info("mosdk: result.getInitResult() = " + result!!.initResult)
            } catch (e: HKException) {
                KHLog.error(e.toString())
            }
            return result
        }

        /**
         * Every HKException is logged and turned into a null return, so callers see only an ad
         * record or null.
         */
        @JvmStatic
        fun fetchAd(context: Context, space: String, modifiers: Int, width: Int, height: Int): AdInfo? {
            var result: AdInfo? = null
            try {
                var urlObj: URL? = null
                try {
                    urlObj = URL("https://ad.adserver.example/api/")
                } catch (exception: MalformedURLException) {
                    throw HKException(exception)
                }
                result = requestAd(context, urlObj, space, modifiers, width, height)
            } catch (e: HKException) {
                KHLog.error(e.toString())
            }
            return result
        }

        //endregion

        //region 子例程

        private fun authorize(context: Context, aasUrl: URL): AasConfig {
            // 验证设备信息。
            val deviceId = AppUtil.resolveDeviceId(context)
            // Rejects a missing device id but does not store it on the new object.
            if (deviceId.isNullOrEmpty()) throw HKException("Invalid device id")

            // 收集本地化信息。
            val locale = Locale.getDefault()
            val model = "${if (Build.BRAND != null) Build.BRAND else ""}," +
                    "${if (Build.MODEL != null) Build.MODEL else ""}," +
                    "${if (Build.VERSION.RELEASE != null) Build.VERSION.RELEASE else ""}," +
                    "${locale.language}-${locale.country}"

            // 收集包信息。
            val packageInfo = AppUtil.getPackageInfo2(context)
            if (packageInfo == null) throw HKException("Invalid package info")
            val signatures = AppUtil.getSignatureHashes(context)
            // Exactly one signature hash is accepted; zero or several throw. A single null entry
            // leaves signHash null, so no request is sent and "Can't connect to AAS." is thrown.
            val signHash = if (signatures != null && signatures.size == 1) {
                val data = signatures!![0]
                if (data != null) AppUtil.md5(data) else null
            } else throw HKException("Invalid app signature")

            // 跟AAS服务器通讯。
            val requestArgs = Hashtable<String, String?>()
            requestArgs.put("model", model)
            // "0" is sent as the version because no cached config exists on this path.
            requestArgs.put("time", "0")
            requestArgs.put("locale", SyteVo.instance.getSetUpLanguage(context))
            val data = if (signHash != null) postForm(aasUrl, "/platform/config/zzzinit", requestArgs, signHash, "") else null
            if (data.isNullOrEmpty()) throw HKException("Can't connect to AAS.")
            try {
                var responseJson = JSONObject(data)
                val resultCode = responseJson.getInt("ret")
                val errorMessage = responseJson.getString("error")
                when (resultCode) {
                    // Only 0 is accepted here; fetchConfig also accepts -12.
                    0 -> {}
                    else ->
                        // 服务器返回错误代码。
                        throw HKException("$resultCode:$errorMessage")
                }
                // A null base makes fillFromJson create a fresh AasConfig from the response.
                val newSettings = fillFromJson(null, responseJson)
                newSettings!!.isInitialized = true
                // 保存修改并返回结果。
                writeAasJson(context, newSettings!!.buildJson())
                return newSettings
            } catch (e: JSONException) {
                throw HKException(e)
            }

        }

        /**
         * Builds a signed GET request for one ad space and maps the response's "record" object to
         * AdInfo; device, package and signature checks match authorize.
         */
        private fun requestAd(context: Context, aasUrl: URL, spaceName: String?, modifiers: Int, width: Int, height: Int): AdInfo? {
            // 验证设备信息。
            val deviceId = AppUtil.resolveDeviceId(context)
            if (deviceId.isNullOrEmpty()) throw HKException("Invalid device id")

            // 收集本地化信息。
            val locale = Locale.getDefault()
            val model = "${if (Build.BRAND != null) Build.BRAND else ""}," +
                    "${if (Build.MODEL != null) Build.MODEL else ""}," +
                    "${if (Build.VERSION.RELEASE != null) Build.VERSION.RELEASE else ""}," +
                    "${locale.language}-${locale.country}"

            // 收集包信息。
            val spaceNameValue = spaceName ?: ""
            val displayMetrics = context.resources.displayMetrics
            val packageInfo = AppUtil.getPackageInfo2(context)
            if (packageInfo == null) throw HKException("Invalid package info")
            val signatures = AppUtil.getSignatureHashes(context)
            val signHash = if (signatures != null && signatures.size == 1) {
                val data = signatures!![0]
                if (data != null) AppUtil.md5(data) else null
            } else throw HKException("Invalid app signature")
            // Channel comes from a string resource and is 0 when absent or unparsable.
            val channel = getChannel(context)

            // 跟ADS服务器通讯。
            val requestArgs = Hashtable<String, String?>()
            // Fixed protocol fields go alongside the per-call space, modifiers, size and screen
            // metrics.
            requestArgs.put("c", "info")
            requestArgs.put("dt", "json")
            requestArgs.put("platform", "android")
            requestArgs.put("package", packageInfo.packageName)
            requestArgs.put("ver_code", packageInfo.versionCode.toString())
            requestArgs.put("ver_name", packageInfo.versionName)
            requestArgs.put("device", deviceId)
            requestArgs.put("model", model)
            requestArgs.put("channel", channel.toString())
            // A null space name is sent as an empty value.
            requestArgs.put("s", spaceNameValue)
            requestArgs.put("m", modifiers.toString())
            requestArgs.put("w", width.toString())
            requestArgs.put("h", height.toString())
            requestArgs.put("sw", displayMetrics.widthPixels.toString())
            requestArgs.put("sh", displayMetrics.heightPixels.toString())
            requestArgs.put("dpi", displayMetrics.densityDpi.toString())
            val data = getRequest(aasUrl, requestArgs, signHash.toString(), "")
            if (data.isNullOrEmpty()) throw HKException("Can't connect to ADS.")
            try {
                var responseJson = JSONObject(data)
                // The ad server reports status in "result" and "desc", not "ret" and "error".
                val resultCode = responseJson.getInt("result")
                val errorMessage = responseJson.getString("desc")
                when (resultCode) {
                    0 -> {}
                    else ->
                        // 服务器返回错误代码。
                        throw HKException("$resultCode:$errorMessage")
                }

                // 解析广告信息。
                var record = responseJson.getJSONObject("record")
                // Fields are passed positionally, so their order must match the AdInfo
                // constructor; any missing field throws JSONException, which becomes HKException
                // and then a null from fetchAd.
                return AdInfo(
                    record.getInt("modifiers"),
                    record.getInt("duration"),
                    record.getString("image"),
                    record.getString("link"),
                    record.getString("title"),
                    record.getString("desc"),
                    record.getInt("width"),
                    record.getInt("height"),
                    record.getInt("bgcolor"),
                    record.getString("digest")
                )
            } catch (e: JSONException) {
                throw HKException(e)
            }

        }

        /**
         * Malformed JSON throws HKException, but missing fields are only logged inside
         * fillFromJson, so a partial object can be returned.
         */
        private fun parseFromString(aasJson: String): AasConfig {
            try {
                val responseJson = JSONObject(aasJson)
                return fillFromJson(null, responseJson)
            } catch (e: JSONException) {
                throw HKException(e)
            }

        }

        //region 序列化与反序列化

        private fun fillFromJson(baseObj: AasConfig?, jsonObj: JSONObject?): AasConfig {
            // Only a null object throws; field errors are caught and logged below, so the caller
            // always gets an object.
            if (jsonObj == null) throw HKException("Invalid aas data")
            val result = baseObj ?: AasConfig()
            try {
                // Fields are read in order modified, initResult, appVars; a missing one stops the
                // reads that follow, and values already set stay.
                result.modified = jsonObj.getString("modified")
                result.initResult = jsonObj.getInt("initResult")
                val jsonSubpart = jsonObj.getJSONObject("appVars")
                val keys = jsonSubpart.keys()
                val configTable = result.appVars
                while (keys.hasNext()) {
                    val key = keys.next()
                    // getString coerces non-string JSON values to text, so numeric settings are
                    // stored as strings.
                    val value = jsonSubpart.getString(key)
                    configTable[key] = value
                }
            } catch (tx: JSONException) {
                KHLog.error("mosdk: " + tx)
            }

            return result
        }

        //endregion

        //region 网络通讯

        // POST这个请求。
        private fun postForm(url: URL,
                 api: String,
                 formArgs: MutableMap<String, String?>,
                 secretKey: String?,
                 reuseKey: String): String? {
            var body: String? = ""
            // Arguments are signed with secretKey before sending; the key is empty for fetchConfig
            // and the signature MD5 for authorize.
            val signedArgs = AppUtil.signParams(formArgs, secretKey)

            // 发送请求参数。
            val host = url.host
            // URL.port is -1 when the link has no explicit port, and that value is passed on
            // unchanged.
            val port = url.port
            KHLog.info("mosdk: " + signedArgs)
            KHLog.info("mosdk: " + host)
            KHLog.info("mosdk: " + port)
            KHLog.info("mosdk: " + api)
            // HTTPS is chosen only when the protocol is exactly "https"; the response body or null
            // is returned as is.
            body = AppUtil.requestUrl("POST", url.protocol == "https", host, port, api, reuseKey, signedArgs)
            return body
        }

        // GET这个小玩意。
        private fun getRequest(url: URL,
                          formArgs: MutableMap<String, String?>,
                          secretKey: String?,
                          reuseKey: String): String? {
            var url = url
            // URL.path excludes any query string, so for the fixed ad URL "/api/" becomes "/api/?"
            // followed by the signed parameters.
            var path = url.path
            val requestParams = AppUtil.signParams(formArgs, secretKey)

            // 将请求参数附加到URL。
            val builder = StringBuilder(path)
            builder.append(if (path.indexOf('?') > -1) '&' else '?')
            builder.append(requestParams)
            path = builder.toString()
            try {
                // Protocol, host and port of the original URL are kept; only the path with the
                // query changes.
                url = URL(url.protocol, url.host, url.port, path)
            } catch (exception: MalformedURLException) {
                throw HKException(exception)
            }

            return AppUtil.sendHttpRequest(url, "GET", reuseKey, true)
        }
        //endregion

        //region 子项操作

        private fun saveAasLink(context: Context, aasLink: String?) {
            val prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            // A null link is stored as an empty string, which readAasLink treats as unset.
            editor.putString("mosdk.aas.link", aasLink ?: "")
            editor.apply()
        }

        private fun readAasLink(context: Context): String {
            val prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE)
            val aasLink = prefs.getString("mosdk.aas.link", "")

            // Both a missing key and an empty value come back as "".
            return if (aasLink.isNullOrEmpty()) "" else aasLink
        }

        private fun writeAasJson(context: Context, aasJson: String?) {
            val prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            // An empty value is what hasCachedConfig and initialize treat as no cache.
            editor.putString("mosdk.aas.json", aasJson ?: "")
            editor.apply()
        }

        private fun readAasJson(context: Context): String {
            val prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE)
            val aasLink = prefs.getString("mosdk.aas.json", "")

            return if (aasLink.isNullOrEmpty()) "" else aasLink
        }

        fun getChannel(context: Context): Int {
            // A missing or empty resource gives channel 0; otherwise the text is parsed with 0 as
            // the default.
            val channelStr = AppUtil.getStringRes(context, "mosdk_aas_channel")
            return if (channelStr != null && channelStr.isNotEmpty()) {
                AppUtil.parseIntOrDefault(channelStr, 0)
            } else 0
        }

        fun resolveAasUrl(context: Context): String {
            // Precedence is the saved link, then SyteVo's "mosdk.aas.link" value, then https with
            // SyteVo's request host and port.
            var aasLink = readAasLink(context)
            if (aasLink.isEmpty()) {
                aasLink = SyteVo.instance.getValue("mosdk.aas.link") ?: ""
                if (aasLink.isEmpty()) aasLink = "https://${SyteVo.instance.mRequestHost}:${SyteVo.instance.mRequestPort}"
            }
            // The resolved link is always saved, so later calls reuse it even if the SyteVo value
            // changes.
            saveAasLink(context, aasLink)
            return aasLink;
        }

        @JvmStatic
        fun hasCachedConfig(aContext: Context): Boolean {
            // Uses the same non-empty test initialize uses to choose between authorize and
            // fetchConfig.
            return AasConfig.readAasJson(aContext).isNotEmpty()
        }

        //endregion
    }
    //endregion
}
