/*
 * Gathers helpers in one singleton for signing and sending form-encoded HTTP requests, hashing,
 * choosing and caching a device identifier, looking up app resources by name, showing toasts and
 * validating strings. A request goes from requestUrl, which builds the URL, to sendHttpRequest,
 * which adds device headers from the DeviceInfo singleton and returns the response body as text.
 * signParams passes buildSignSource through md5 and then calls buildQueryString. resolveDeviceId
 * tries identifier sources in a fixed order and writes the first hit to both DeviceInfo and
 * SdkPreferences. The only mutable state is the last toast shown and the 24-bit id counter.
 */
package com.sytevo.lantian.vhaiw

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.platformapi.SdkPreferences
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection

/**
 * ResourceUtils is a second name for the same object, so calls through either name share the toast
 * and counter state below.
 */
typealias ResourceUtils = AppUtil

/**
 * Being an object, one instance serves the whole process, and its two mutable fields are shared by
 * every caller.
 */
object AppUtil : YQConstants {

    /**
     * Indexed by nibble value in toHexString, so md5 output is always lowercase hex.
     */
    private val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    )

    /**
     * Holds the last toast shown by showToast so that the next call can cancel it before showing a
     * new one.
     */
    private var currentToast: Toast? = null

    /**
     * Starts at 1, so the first nextId call returns 1.
     */
    private val idCounter = AtomicInteger(1)

    /**
     * Returns an empty string for null or empty text or charset and for an unknown charset, so
     * callers never get null. Encoding is form style, e.g. "a b&c" in UTF-8 becomes "a+b%26c".
     */
    fun urlEncode(text: String?, charset: String? = "UTF-8"): String {
        if (text.isNullOrEmpty() || charset.isNullOrEmpty()) {
            return ""
        }
        return try {
            URLEncoder.encode(text, charset)
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }

    /**
     * Mutates the caller's map. sign_type is added before hashing so the signature covers it, and
     * sign is added afterwards so it appears in the returned query string. buildSignSource skips
     * the sign key, so calling this again on a map that already holds a sign still hashes only the
     * other entries.
     */
    fun signParams(params: MutableMap<String, String?>, key: String?): String {
        params["sign_type"] = "md5"
        val sign = md5(buildSignSource(params, key))
        params["sign"] = sign
        return buildQueryString(params)
    }

    /**
     * Keys come out in the map's own iteration order, not sorted. Both keys and values are
     * URL-encoded, and a null value is written as an empty one, e.g. {a=null, b="x y"} gives
     * "a=&b=x+y".
     */
    fun buildQueryString(params: Map<String, String?>): String {
        val keys = params.keys.toTypedArray<String>()
        val sb = StringBuilder()
        for (key in keys) {
            val value = params[key] ?: ""
            if (sb.isNotEmpty()) sb.append('&')
            sb.append(urlEncode(key, "UTF-8"))
            sb.append("=")
            sb.append(urlEncode(value, "UTF-8"))
        }
        return sb.toString()
    }

    /**
     * Sorting makes the signature independent of map order. Values are written raw, not encoded,
     * and the key is appended last as secret. Example: {sign_type=md5, b=2, a=1, sign=old} with
     * key k gives "a=1&b=2&sign_type=md5&secret=k". String natural order puts uppercase keys
     * before lowercase ones.
     */
    fun buildSignSource(params: Map<String, String?>, key: String?): String {
        val keys = params.keys.toTypedArray<String>()
        Arrays.sort(keys)
        val sb = StringBuilder()
        for (k in keys) {
            if (k == "sign") {
                continue
            }
            val v = params[k] ?: ""
            sb.append(k)
            sb.append("=")
            sb.append(v)
            sb.append('&')
        }
        sb.append("secret").append('=').append(key)
        return sb.toString()
    }

    /**
     * Returns false for a null context or a null or empty URL. Otherwise it starts a VIEW intent
     * for the parsed URI and returns true. Any exception from startActivity, such as no app
     * handling the URI, reaches the caller.
     */
    fun openUrl(context: Context?, url: String?): Boolean {
        if (null == context || null == url || url.isEmpty()) {
            return false
        }
        val uri = Uri.parse(url)
        val promptIntent = Intent()
        promptIntent.action = Intent.ACTION_VIEW
        promptIntent.data = uri
        context.startActivity(promptIntent)
        return true
    }

    fun requestUrl(
        method: String?,
        isHttps: Boolean,
        host: String?,
        port: Int,
        path: String?,
        args: String?,
        body: String?
    ): String {
        val urlString = StringBuilder()
        urlString.append(if (isHttps) "https://" else "http://")
        urlString.append(host)
        if (port > 0) urlString.append(':').append(port)
        urlString.append(path)
        if (null != args && !args.isEmpty()) {
            urlString.append('?')
            urlString.append(args)
        }

        // Stays empty when the built string is not a valid URL, so callers get "" instead of an
        // exception.
        var result = ""
        try {
            val url = URL(urlString.toString())
            // Requests from this path always carry the device headers.
            result = sendHttpRequest(url, method, body, true)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Returns the response body as text. It returns "" when url is null or on any IOException or
     * NullPointerException. Reading inputStream throws for an error status of 400 or above, so
     * those responses also come back as "".
     */
    fun sendHttpRequest(url: URL?, method: String?, body: String?, isAddHeader: Boolean): String {
        if (null == url) {
            return ""
        }
        try {
            // A null or empty method falls back to GET.
            val httpMethod = if (null == method || method.isEmpty()) "GET" else method
            val urlPath = java.lang.String.valueOf(url)
            KHLog.info("http_request urlPath = $urlPath")
            KHLog.info("http_request prama = $body")
            var httpURLConnection: HttpURLConnection? = null
            // Chooses the connection class from the URL text, and an https URL is cast to
            // HttpsURLConnection.
            if (urlPath.startsWith("https")) {
                try {
                    httpURLConnection = url.openConnection() as HttpsURLConnection
                } catch (e: java.lang.Exception) { }
            } else {
                httpURLConnection = url.openConnection() as HttpURLConnection
            }
            // Output is enabled only for methods other than GET. Asking for outputStream while it
            // is false throws a ProtocolException, which the IOException catch turns into "".
            httpURLConnection!!.doOutput = httpMethod != "GET"
            httpURLConnection.doInput = true
            httpURLConnection.requestMethod = httpMethod
            httpURLConnection.useCaches = false
            httpURLConnection.instanceFollowRedirects = true
            // The content type is always form-urlencoded, whatever the body holds.
            httpURLConnection.setRequestProperty(
                "Content-Type",
                "application/x-www-form-urlencoded"
            )

            // resolveDeviceId sets DeviceInfo's deviceId, so calling it before any request lets
            // the device header carry that id.
            if (isAddHeader) {
                val deviceInfo = DeviceInfo.getInstance()
                httpURLConnection.setRequestProperty("device", deviceInfo.deviceId)
                httpURLConnection.setRequestProperty("vercode", deviceInfo.buildNo)
                httpURLConnection.setRequestProperty("vername", deviceInfo.version)
                httpURLConnection.setRequestProperty("packagename", deviceInfo.packageName)
                httpURLConnection.setRequestProperty("devicetype", deviceInfo.platform)
                httpURLConnection.setRequestProperty("platform", deviceInfo.platform)
                KHLog.info("http_request  header =$deviceInfo")
            }

            // connect runs before the body is written. writeBytes keeps only the low eight bits of
            // each char, so only ASCII bodies, such as buildQueryString output, arrive unchanged.
            httpURLConnection.connect()

            // post body
            if (null != body && !body.isEmpty()) {
                val dos = DataOutputStream(httpURLConnection.outputStream)
                dos.writeBytes(body)
                dos.flush()
                dos.close()
            }
            // Reading inputStream completes the request and waits for the response. The loop
            // appends 128-char chunks until read returns -1 at end of stream.
            val result: InputStream = httpURLConnection.inputStream
            val isr = InputStreamReader(result)
            val sb = StringBuilder()
            val buffer = CharArray(128)
            var read = isr.read(buffer)
            while (1 <= read) {
                sb.append(buffer, 0, read)
                read = isr.read(buffer)
            }
            val aSb = java.lang.String.valueOf(sb)
            KHLog.info("http_request result = $aSb")
            isr.close()
            httpURLConnection.disconnect()
            return aSb
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Sets up the connection the same way as sendHttpRequest, but without device headers or
     * logging. The stream it returns is still open, and the caller must close it. Returns null
     * when url is null or on IOException or NullPointerException.
     */
    fun openStream(url: URL?, method: String?, body: String?): InputStream? {
        if (null == url) {
            return null
        }
        try {
            val httpMethod = if (null == method || method.isEmpty()) "GET" else method
            val httpURLConnection = url.openConnection() as HttpURLConnection
            httpURLConnection.doOutput = httpMethod != "GET"
            httpURLConnection.doInput = true
            httpURLConnection.requestMethod = httpMethod
            httpURLConnection.useCaches = false
            httpURLConnection.instanceFollowRedirects = true

            httpURLConnection.setRequestProperty(
                "Content-Type",
                "application/x-www-form-urlencoded"
            )
            httpURLConnection.connect()

            // post body
            if (null != body && !body.isEmpty()) {
                val dos = DataOutputStream(httpURLConnection.outputStream)
                dos.writeBytes(body)
                dos.flush()
                dos.close()
            }
            return httpURLConnection.inputStream
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Hashes the UTF-8 bytes of the text. The 16-byte digest becomes 32 lowercase hex characters
     * through toHexString, which is the form isMd5Hex accepts. Returns "" only if the platform has
     * no MD5.
     */
    fun md5(aText: String): String {
        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            try {
                val bytes = aText.toByteArray(charset = Charset.forName("UTF8"))
                messageDigest.update(bytes)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            val aMessageDigest = messageDigest.digest()
            return toHexString(aMessageDigest)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns "" on Android 10 and later, without READ_PHONE_STATE, or when the telephony service
     * reports no id. It reads and logs the id only after all three checks pass.
     */
    fun getImei(context: Context?): String {
        if (null == context) {
            return ""
        }
        // Android 10(Q)前，需READ_PHONE_STATE权限获取IMEI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ""
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            )
        ) {
            return ""
        }
        val deviceId = tm.deviceId ?: return ""
        KHLog.info("device id:$deviceId")
        return deviceId
    }

    /**
     * Applies the same version and permission gates as getImei, but reads the SIM serial number.
     */
    fun getSimSerial(context: Context?): String {
        if (null == context) {
            return ""
        }
        // Android 10(Q)前，需READ_PHONE_STATE权限获取SIM卡序列号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ""
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            )
        ) {
            return ""
        }
        val deviceId = tm.simSerialNumber ?: return ""
        KHLog.info("device id:$deviceId")
        return deviceId
    }

    /**
     * Returns "" on Android 10 and later. Below Android 6.0 it asks WifiManager. From 6.0 on it
     * scans the network interfaces for one named wlan0, ignoring case, and formats its hardware
     * address. It returns "" when there is no wlan0, when that interface has no hardware address,
     * or on SocketException.
     */
    fun getMacAddress(context: Context?): String {
        if (null == context) {
            return ""
        }
        // Android 10(Q)及以上不获取MAC地址
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ""
        }
        var macAddress = ""
        // Android6.0前，使用WifiManager获取MAC地址
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val wifiMgr = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info: WifiInfo? = wifiMgr.connectionInfo
            macAddress = info!!.macAddress ?: return ""
        } else {
            // Android6.0后，使用NetworkInterface获取MAC地址
            try {
                val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif in all) {
                    if (!nif.name.equals("wlan0", ignoreCase = true)) {
                        continue
                    }
                    val macBytes = nif.hardwareAddress ?: return macAddress
                    val result = StringBuilder()
                    for (macByte in macBytes) {
                        // %02X on a Byte prints two uppercase hex digits even for negative bytes.
                        // For example, {0x02, 0xAB} builds "02:AB:", and removing the trailing
                        // colon below gives "02:AB".
                        result.append(String.format("%02X:", macByte))
                    }
                    if (result.isNotEmpty()) {
                        result.deleteCharAt(result.length - 1)
                    }
                    macAddress = result.toString()
                    break
                }
            } catch (e: SocketException) {
                KHLog.error("mosdk: getMacAddress error = $e")
            }

        }
        return macAddress
    }

    /**
     * Returns a new random 36-character UUID string on every call. The value stays stable only
     * because resolveDeviceId saves it.
     */
    fun generateUuid(context: Context?): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Returns "" when the info is null or on the three caught Play services errors.
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and throws IllegalStateException on the main
     * thread, so this must run on a background thread.
     */
    fun getAdvertisingId(context: Context?): String {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context) ?: return ""
            return info.id
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the saved id when one exists. Otherwise it tries sources in order and keeps the
     * first non-empty one, prefixed by its source: on Android 10 and later the advertising id
     * ("ad:") then ANDROID_ID ("android:"); earlier, IMEI ("imei:"), SIM serial ("sim:") then MAC
     * ("mac:"); finally a random UUID ("uuid:"). Each hit goes to DeviceInfo and SdkPreferences,
     * so later calls take this first branch.
     */
    fun resolveDeviceId(aContext: Context): String {
        // get local device id
        val localDeviceId = SdkPreferences.getDeviceId(aContext)
        if (null != localDeviceId && localDeviceId.isNotEmpty()) {
            DeviceInfo.getInstance().deviceId = localDeviceId
            return localDeviceId
        }

        // get new device id
        var deviceId: String? = ""
        // Android 10(Q)及以上，使用广告ID或AndroidId做设备唯一标识
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // google advertising id
            deviceId = getAdvertisingId(aContext)
            if (null != deviceId && deviceId.isNotEmpty()) {
                deviceId = "ad:$deviceId"
                DeviceInfo.getInstance().deviceId = deviceId
                SdkPreferences.saveDeviceId(aContext, deviceId)
                return deviceId
            }

            // android id
            deviceId = Settings.Secure.getString(aContext.contentResolver, Settings.Secure.ANDROID_ID)
            if (null != deviceId && deviceId.isNotEmpty()) {
                deviceId = "android:$deviceId"
                DeviceInfo.getInstance().deviceId = deviceId
                SdkPreferences.saveDeviceId(aContext, deviceId)
                return deviceId
            }
        } else {
            // Android 10(Q)前，IMEI，SIM卡序列号，Mac地址都可作为设备唯一标识
            deviceId = getImei(aContext)
            if (null != deviceId && deviceId.isNotEmpty()) {
                deviceId = "imei:$deviceId"
                DeviceInfo.getInstance().deviceId = deviceId
                SdkPreferences.saveDeviceId(aContext, deviceId)
                return deviceId
            }

            deviceId = getSimSerial(aContext)
            if (null != deviceId && deviceId.isNotEmpty()) {
                deviceId = "sim:$deviceId"
                DeviceInfo.getInstance().deviceId = deviceId
                SdkPreferences.saveDeviceId(aContext, deviceId)
                return deviceId
            }

            deviceId = getMacAddress(aContext)
            if (null != deviceId && deviceId.isNotEmpty()) {
                deviceId = "mac:$deviceId"
                DeviceInfo.getInstance().deviceId = deviceId
                SdkPreferences.saveDeviceId(aContext, deviceId)
                return deviceId
            }
        }

        // UUID
        deviceId = generateUuid(aContext)
        if (null != deviceId && deviceId.isNotEmpty()) {
            deviceId = "uuid:$deviceId"
            DeviceInfo.getInstance().deviceId = deviceId
            SdkPreferences.saveDeviceId(aContext, deviceId)
            return deviceId
        }

        // cannot get device id
        return ""
    }

    /**
     * Returns null when the package manager does not know this package name.
     */
    fun getPackageInfo2(context: Context): PackageInfo? {
        return try {
            val pkgName = context.packageName
            val pm = context.packageManager
            pm.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Hashes each signing certificate with SHA (SHA-1) and Base64-encodes the result without line
     * breaks, giving one string per signature. Returns an empty array for a null context or when
     * the package or the algorithm is not found.
     */
    fun getSignatureHashes(context: Context?): Array<String> {
        if (context != null) {
            try {
                val info = context.packageManager
                    .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                val signatureHashes: MutableList<String> = ArrayList()
                for (signature in info.signatures) {
                    val messageDigest = MessageDigest.getInstance("SHA")
                    messageDigest.update(signature.toByteArray())
                    val signatureHash = Base64
                        .encodeToString(messageDigest.digest(), Base64.NO_WRAP)
                    signatureHashes.add(signatureHash)
                }
                return signatureHashes.toTypedArray()
            } catch (e: PackageManager.NameNotFoundException) {
                // Ignore
            } catch (e: NoSuchAlgorithmException) {
                // Ignore
            }
        }
        return arrayOf()
    }

    /**
     * Returns 0 when any input is null or empty, or when the app's package has no resource of that
     * type and name. 0 is never a valid id, so callers test against it.
     */
    fun getResourceId(context: Context?, resourceType: String?, resourceName: String?): Int {
        var resourceId = 0
        if (context != null && resourceType != null && resourceType.isNotEmpty()
            && resourceName != null && resourceName.isNotEmpty()
        ) {
            resourceId = context.resources.getIdentifier(
                resourceName, resourceType,
                context.packageName
            )
        }
        return resourceId
    }

    fun getViewId(context: Context?, resourceName: String?): Int {
        return getResourceId(context, "id", resourceName)
    }

    /**
     * Returns "" when the name is missing or unknown, and callers such as getServerErrorMessage
     * treat "" as not found.
     */
    fun getStringRes(context: Context?, resourceName: String?): String {
        var result = ""
        if (context != null && resourceName != null && !resourceName.isEmpty()) {
            val res = context.resources
            val resourceId = res.getIdentifier(
                resourceName, "string",
                context.packageName
            )
            if (0 != resourceId) {
                result = res.getString(resourceId)
            }
        }
        return result
    }

    /**
     * Returns 0 for a missing resource, which cannot be told apart from a resource whose value is
     * 0.
     */
    fun getIntegerRes(context: Context?, resourceName: String?): Int {
        var ret = 0
        if (context != null && resourceName != null && !resourceName.isEmpty()) {
            val res = context.resources
            val resourceId = res.getIdentifier(
                resourceName, "integer",
                context.packageName
            )
            if (0 != resourceId) {
                ret = res.getInteger(resourceId)
            }
        }
        return ret
    }

    /**
     * A missing format resource yields "", and formatting "" gives "", so an unknown name produces
     * an empty string. String.format ignores extra args but throws MissingFormatArgumentException
     * when the pattern needs more args than are given.
     */
    fun getFormattedString(
        context: Context?,
        resourceName: String?,
        vararg args: Any?
    ): String {
        val formatter = getStringRes(context, resourceName)
        return String.format(formatter, *args)
    }

    /**
     * Falls back to Color.WHITE when no color of that name exists.
     */
    fun getColorRes(aContext: Context, s: String?): Int {
        val resourceId = getResourceId(aContext, "color", s)
        return if (0 == resourceId) {
            Color.WHITE
        } else aContext.resources.getColor(resourceId)
    }

    fun getDrawableRes(context: Context?, s: String?): Drawable? {
        return ImageLoader.getDrawable(context, s)
    }

    fun getLayoutId(context: Context?, s: String?): Int {
        return getResourceId(context, "layout", s)
    }

    fun getStyleId(context: Context?, s: String?): Int {
        return getResourceId(context, "style", s)
    }

    /**
     * The checks run in order and the first match wins. A bound third-party account shows its
     * bound account. A guest uses the guest pattern with only the id. Then a non-empty Facebook id
     * shows "Facebook", a non-empty Google id shows "Google", and otherwise the user name is used.
     * Every branch except guest fills the same two-argument pattern as (label, id). Returns "" for
     * a null context or user.
     */
    fun getAccountDisplayName(
        context: Context?,
        user: LTUser?
    ): String {
        if (context != null && user != null) {
            val userId = user.getID()
            val userName = user.getName()
            if (user.isThirdAccount() && user.isThirdAccountBounded()) {
                return getFormattedString(
                    context, "mosdk_str_account_form_name_ta",
                    user.getBindAccount(), userId
                )
            } else if (user.isGuestAccount()) {
                return getFormattedString(
                    context, "mosdk_str_account_form_name_guest",
                    userId
                )
            } else if (user.getFacebookID().isNotEmpty()) {
                return getFormattedString(
                    context, "mosdk_str_account_form_name_ta",
                    "Facebook", userId
                )
            } else if (user.getGoogleID().isNotEmpty()) {
                return getFormattedString(
                    context, "mosdk_str_account_form_name_ta",
                    "Google", userId
                )
            } else {
                return getFormattedString(
                    context,
                    "mosdk_str_account_form_name_ta",
                    userName, userId
                )
            }
        }
        return ""
    }

    /**
     * *************************************************************************
     *
     *
     * prompt
     *
     * ************************************************************************
     */
    fun showToast(context: Context?, title: String?, message: String?) {
        if (context == null) {
            return
        }
        // Cancelling the previous toast first makes a new call replace the message on screen
        // instead of queueing behind it. The new toast is then stored for the next call.
        currentToast?.cancel()
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        currentToast = toast
        toast.show()
    }

    /**
     * showInfo and showError show their message argument as given. showInfoRes, showWarning and
     * showErrorRes treat it as a string resource name, so an unknown name shows an empty toast.
     */
    fun showInfo(context: Context?, message: String?) {
        showToast(
            context,
            getStringRes(context, "mosdk_str_alert_info"), message
        )
    }

    fun showInfoRes(context: Context?, messageRes: String?) {
        showToast(
            context,
            getStringRes(context, "mosdk_str_alert_info"),
            getStringRes(context, messageRes)
        )
    }

    fun showWarning(context: Context?, messageRes: String?) {
        showToast(
            context,
            getStringRes(context, "mosdk_str_alert_warning"),
            getStringRes(context, messageRes)
        )
    }

    fun showError(context: Context?, message: String?) {
        showToast(
            context,
            getStringRes(context, "mosdk_str_alert_error"), message
        )
    }

    fun showErrorRes(context: Context?, messageRes: String?) {
        showToast(
            context,
            getStringRes(context, "mosdk_str_alert_error"),
            getStringRes(context, messageRes)
        )
    }

    /**
     * The text comes from getServerErrorMessage, so an unknown code still shows the default error
     * message.
     */
    fun showErrorCode(context: Context?, code: Int) {
        showToast(
            context,
            getStringRes(context, "mosdk_str_alert_error"),
            getServerErrorMessage(context, code)
        )
    }

    /**
     * Looks up a string named mosdk_ plus the code, so code 1002 reads mosdk_1002. It falls back
     * to mosdk_unkown_server_error_code when the result is empty or when the text itself starts
     * with mosdk_.
     */
    fun getServerErrorMessage(context: Context?, code: Int): String {
        val res = getStringRes(
            context,
            StringBuffer("mosdk_").append(code).toString()
        )
        return if (null == res || res.isEmpty() || res.startsWith("mosdk_")) {
            // message not found, return default error
            getStringRes(context, "mosdk_unkown_server_error_code")
        } else res
    }

    /**
     * *************************************************************************
     *
     *
     * view
     *
     * ************************************************************************
     */
    fun measureView(view: View?) {
        if (view == null) {
            return
        }
        // UNSPECIFIED in both directions lets the view report its natural size. measuredWidth and
        // measuredHeight hold that size afterwards, even before the view is laid out.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Forwards to createInstance with the same arguments.
     */
    fun newInstance(className: String?, type: Class<*>?) = createInstance(className, type)

    /**
     * Loads the class by name and calls its no-argument constructor. Returns null for a null or
     * empty name, or when loading or construction throws, for example because the class is
     * missing, abstract, or has no accessible no-arg constructor.
     */
    fun createInstance(className: String?, type: Class<*>?): Any? {
        var instance: Any? = null
        if (className != null && className.isNotEmpty()) {
            try {
                val instanceClass = Class.forName(className)
                instance = instanceClass.newInstance()
            } catch (e: Exception) {
                KHLog.info("MOUtil.newInstance: $e")
            }
        }
        return instance
    }

    /**
     * Only ASCII letters and digits pass, and null or empty text fails.
     */
    fun isAlphanumeric(value: String?): Boolean {
        return value != null && value.isNotEmpty()
            && RegexUtil.matches(value, "^[A-Za-z0-9]+$")
    }

    /**
     * isNotEmpty, isNotNullOrEmpty, isFilled and isSet all return true only for non-null,
     * non-empty text.
     */
    fun isNotEmpty(value: String?): Boolean {
        return value != null && value.isNotEmpty()
    }

    fun isNotNullOrEmpty(value: String?): Boolean {
        return value != null && value.isNotEmpty()
    }

    fun isValidEmail(value: String?): Boolean {
        val pattern = "^([0-9a-zA-Z_\\-\\.]+)@(([0-9a-zA-Z\\-]+\\.)+[a-zA-Z]{2,4})$"
        return value != null && value.isNotEmpty()
            && RegexUtil.matches(value, pattern)
    }

    fun isFilled(value: String?): Boolean {
        return value != null && value.isNotEmpty()
    }

    fun isSet(value: String?): Boolean {
        return value != null && value.isNotEmpty()
    }

    /**
     * Requires exactly 32 hex digits in either case, the shape md5 returns, and isMd5Digest below
     * applies the same test.
     */
    fun isMd5Hex(value: String?): Boolean {
        return value != null && value.isNotEmpty()
            && 32 == value.length
            && RegexUtil.matches(value, "^([0-9a-fA-F]+)$")
    }

    fun isMd5Digest(value: String?): Boolean {
        return value != null && value.isNotEmpty()
            && 32 == value.length
            && RegexUtil.matches(value, "^([0-9a-fA-F]+)$")
    }

    /**
     * True for six or more characters; null fails.
     */
    fun hasMinLengthSix(value: String?): Boolean {
        return value != null
            && value.isNotEmpty() && 6 <= value.length
    }

    /**
     * Requires exactly 32 ASCII letters or digits.
     */
    fun isAlnum32(value: String?): Boolean {
        return value != null && value.isNotEmpty()
            && 32 == value.length
            && RegexUtil.matches(value, "^([0-9a-zA-Z]+)$")
    }

    /**
     * Each byte becomes two chars, high nibble first. Infix calls evaluate left to right, so the
     * first index is (b and 0xf0) ushr 4. Masking before the shift drops sign extension. Byte 0xAB
     * is -85, and toInt gives 0xFFFFFFAB. Masking with 0xf0 leaves 0xA0, and shifting by 4 gives
     * 10, which is 'a'. Masking with 0xf gives 11, which is 'b', so the result is "ab".
     */
    fun toHexString(aBytes: ByteArray): String {
        val result = StringBuilder(2 * aBytes.size)
        for (b in aBytes) {
            result.append(HEX_DIGITS[b.toInt() and 0xf0 ushr 4])
                .append(HEX_DIGITS[b.toInt() and 0xf])
        }
        return result.toString()
    }

    /**
     * Only ASCII 0 to 9 count, and null or empty text is false. There is no length limit, so a
     * true result does not mean the text fits in an Int.
     */
    fun isDigitsOnly(value: String?): Boolean {
        if (value != null && value.isNotEmpty()) {
            val length = value.length
            for (i in 0 until length) {
                val ch = value[i]
                if (ch < '0' || ch > '9') {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Returns def for null, empty, non-numeric or out-of-range text. A leading sign is accepted,
     * so "-7" gives -7, while "1.5" and "3000000000" give def.
     */
    fun parseIntOrDefault(value: String?, def: Int): Int {
        if (value != null && value.isNotEmpty()) {
            try {
                return value.toInt()
            } catch (e: NumberFormatException) { }
        }
        return def
    }

    /**
     * Hands out ids from 1 to 0xFFFFFF (16777215) and then starts again at 1. The compare-and-set
     * loop retries when another thread moved the counter between get and set, so concurrent
     * callers get distinct values until the range wraps. Example: with the counter at 16777215 the
     * next value would be 16777216, so the counter is reset to 1 and 16777215 is returned.
     */
    fun nextId(): Int {
        // 24-bit wrap-around id namespace.
        while (true) {
            val current = idCounter.get()
            var next = current + 1
            if (next > 0xFFFFFF) {
                next = 1
            }
            if (idCounter.compareAndSet(current, next)) {
                return current
            }
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel. For example, 10
     * dp at density 2.75 is 27.5, plus 0.5 gives 28.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
