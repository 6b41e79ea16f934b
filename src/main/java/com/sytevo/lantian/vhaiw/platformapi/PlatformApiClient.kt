/*
 * Sends form-encoded POST requests for accounts, products and Google Play orders to a platform
 * server and a separate pay server, then turns the JSON replies into entries in a caller-supplied
 * map. setAppInfo and setServer must run first. Until then every request carries empty app fields
 * and targets an empty host on port 0. Each request method follows the same path: check its
 * arguments, build a query string, send it through AppUtil.requestUrl, parse the reply with
 * org.json, copy fields into aRes and return an Int status. 0 is success; 100103 rejected
 * arguments, 100100 an empty reply, 100101 a JSON parse failure, and 500200 a nonzero server code,
 * copied into aRes.
 */
package com.sytevo.lantian.vhaiw.platformapi

import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.BKProduct
import com.sytevo.lantian.vhaiw.DiscountProductInfo
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.PayRequest
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import org.json.JSONException
import java.net.URLEncoder

/**
 * Holds only the app identity and two endpoints. Each method returns after AppUtil.requestUrl
 * hands back its reply string, so results are ready in aRes when the call returns.
 */
class PlatformApiClient : YQConstants {
    /**
     * Sent in every request, under the names appid, appId, app_name or app depending on the
     * endpoint; it can be changed only through setAppInfo.
     */
    var appName: String = ""
        private set
    /**
     * Sent as the sign field by register and newRegister, and as app_key by bind and newBind; the
     * other requests do not include it.
     */
    var appKey: String = ""
        private set

    /**
     * host and port serve the account, config and activity endpoints; getProductList, getProducts,
     * getPaypalPrices and both Google Play calls use payHost and payPort instead.
     */
    private var host: String = ""
    private var port: Int = 0
    private var payHost: String = ""
    private var payPort: Int = 0

    fun setAppInfo(aName: String, aKey: String) {
        appName = aName
        appKey = aKey
    }

    /**
     * aHost!! throws NullPointerException on a null host before any field is assigned, so a failed
     * call leaves the previous endpoints untouched.
     */
    fun setServer(aHost: String?, aPort: Int, aPayHost: String, aPayPort: Int) {
        host = aHost!!
        port = aPort
        payHost = aPayHost
        payPort = aPayPort
    }

    /**
     * dotName is written into aRes before the request, so it stays there even when the call then
     * fails; aRes takes nullable values here, so a null aDotName is stored as null.
     */
    fun reportDot(aRes: MutableMap<String, Any?>?, aDotName: String?): Int {
        if (aRes == null) return 100103
        aRes["dotName"] = aDotName
        // Every request to host, and most to payHost, ends with gameSuffix read from SyteVo's
        // "mosdk_morlia_app_suffix" value, sent as an empty string when that value is null.
        val result = AppUtil.requestUrl(
            "POST", true, host, port,
            "/platform/config/addDot", "",
            "appId=$appName&dotName=$aDotName&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}"
        )
        // requestUrl's result is treated as non-null here, unlike the isNullOrEmpty checks used
        // elsewhere.
        if (result.isEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            // getInt and getString throw JSONException when a key is missing, so a reply without
            // both ret and error maps to 100101 rather than 500200.
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) {
                aRes["code"] = ret
                aRes["message"] = err
                500200
            } else 0
        } catch (e: JSONException) {
            100101
        }
    }

    /**
     * Asks the server for a generated account name and stores it under "account"; nothing is sent
     * but the app and suffix.
     */
    fun getQuickAccount(aRes: MutableMap<String, Any>?): Int {
        if (aRes == null) return 100103
        val result = AppUtil.requestUrl(
            "POST", true, host, port,
            "/platform/phone/new/randomAccount", "",
            "app_id=$appName&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}"
        )
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) {
                aRes["code"] = ret
                aRes["message"] = err
                500200
            } else {
                val account = json.getString("account")
                // The generated account name is logged at info level.
                KHLog.info("mosdk： getQuickAccount = %s", account)
                aRes["account"] = account
                0
            }
        } catch (e: JSONException) {
            100101
        }
    }

    fun register(aRes: MutableMap<String, Any>?, aUser: String?, aPass: String?, aMail: String?, aDev: String?): Int {
        // Account and password are put into the body unencoded, so these AppUtil checks are what
        // keep them to a form that fits the query string; all four checks must pass or nothing is
        // sent.
        if (aRes == null || !AppUtil.isAlphanumeric(aUser) || !AppUtil.isMd5Digest(aPass) || !AppUtil.isValidEmail(aMail))
            return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/register", "",
            "account=$aUser&password=$aPass&email=${URLEncoder.encode(aMail, "UTF-8")}&appid=$appName&device=${URLEncoder.encode(aDev, "UTF-8")}&sign=$appKey&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                val d = json.getJSONObject("data")
                // Keys are written one at a time, so if "account" or "token" is missing, user.id
                // is already in aRes when 100101 is returned.
                aRes["user.id"] = d.getString("uid"); aRes["user.name"] = d.getString("account"); aRes["user.token"] = d.getString("token")
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Differs from register by sending a phone number and area code instead of an email; the phone
     * number goes into the body unencoded.
     */
    fun newRegister(aRes: MutableMap<String, Any>?, aUser: String?, aPass: String?, aPhoneNum: String?, aPhoneCode: String, aDev: String?): Int {
        if (aRes == null || !AppUtil.isAlphanumeric(aUser) || !AppUtil.isMd5Digest(aPass) || !AppUtil.isFilled(aPhoneNum) || !AppUtil.isSet(aPhoneCode))
            return 100103
        // Removes a single leading plus, so "+86" is sent as "86"; "86" passes through unchanged
        // and "++1" becomes "+1".
        val code = if (aPhoneCode.startsWith("+")) aPhoneCode.substring(1) else aPhoneCode
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/newRegister", "",
            "account=$aUser&password=$aPass&phoneNumber=$aPhoneNum&areaCode=$code&appid=$appName&device=${URLEncoder.encode(aDev, "UTF-8")}&sign=$appKey&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                val d = json.getJSONObject("data")
                aRes["user.id"] = d.getString("uid"); aRes["user.name"] = d.getString("account"); aRes["user.token"] = d.getString("token")
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Binds credentials and a phone number to an existing uid. Unlike newRegister, aPhoneCode is
     * not checked here, so an empty code is sent as an empty areaCode.
     */
    fun newBind(aRes: MutableMap<String, Any>?, aUid: String?, aUser: String?, aPass: String?, aPhoneNum: String?, aPhoneCode: String, aDev: String?): Int {
        if (aRes == null || !AppUtil.isNotNullOrEmpty(aUid) || !AppUtil.isAlphanumeric(aUser) || !AppUtil.isMd5Digest(aPass) || !AppUtil.isFilled(aPhoneNum))
            return 100103
        val code = if (aPhoneCode.startsWith("+")) aPhoneCode.substring(1) else aPhoneCode
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/newBind", "",
            "app_name=$appName&app_key=$appKey&uid=$aUid&user=$aUser&password=$aPass&phoneNumber=$aPhoneNum&areaCode=$code&device=${URLEncoder.encode(aDev, "UTF-8")}&sign=&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                val d = json.getJSONObject("data")
                // This reply names the account field "name", not "account", and also requires
                // facebook and google fields; any of the five missing yields 100101.
                aRes["user.id"] = d.getString("uid"); aRes["user.name"] = d.getString("name"); aRes["user.token"] = d.getString("token")
                aRes["user.facebook"] = d.getString("facebook"); aRes["user.google"] = d.getString("google")
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Same flow as newBind but binds an email instead of a phone number; email and device are
     * URL-encoded, the rest is sent raw.
     */
    fun bind(aRes: MutableMap<String, Any>?, aUid: String?, aUser: String?, aPass: String?, aMail: String?, aDev: String?): Int {
        if (aRes == null || !AppUtil.isNotNullOrEmpty(aUid) || !AppUtil.isAlphanumeric(aUser) || !AppUtil.isMd5Digest(aPass) || !AppUtil.isValidEmail(aMail))
            return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/bind", "",
            "app_name=$appName&app_key=$appKey&uid=$aUid&user=$aUser&password=$aPass&email=${URLEncoder.encode(aMail, "UTF-8")}&device=${URLEncoder.encode(aDev, "UTF-8")}&sign=&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                val d = json.getJSONObject("data")
                aRes["user.id"] = d.getString("uid"); aRes["user.name"] = d.getString("name"); aRes["user.token"] = d.getString("token")
                aRes["user.facebook"] = d.getString("facebook"); aRes["user.google"] = d.getString("google")
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Password login; the reply must carry a data object with uid, account and token, otherwise
     * 100101 is returned.
     */
    fun login(aRes: MutableMap<String, Any>?, aUser: String?, aPass: String?, aDev: String?): Int {
        if (aRes == null || !AppUtil.isAlphanumeric(aUser) || !AppUtil.isMd5Digest(aPass))
            return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/login", "",
            "account=$aUser&password=$aPass&appid=$appName&device=${URLEncoder.encode(aDev, "UTF-8")}&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                val d = json.getJSONObject("data")
                val uid = d.getString("uid"); val acct = d.getString("account"); val tok = d.getString("token")
                // Logs the status, error text, uid and account name on success.
                KHLog.info("login success - %d|%s|%s,%s", ret, err, uid, acct)
                aRes["user.id"] = uid; aRes["user.name"] = acct; aRes["user.token"] = tok
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Logs in by device serial alone; os is always sent as android.
     */
    fun visitorLogin(aRes: MutableMap<String, Any>?, aDevSN: String?): Int {
        if (aRes == null || aDevSN.isNullOrEmpty()) return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/visitor", "",
            "devicesn=$aDevSN&appid=$appName&os=android&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                // account and thirdType are read from the top level of the reply, not from data,
                // and getString requires both keys to exist even though they are stored only when
                // non-empty.
                var ba = json.getString("account")
                val d = json.getJSONObject("data")
                aRes["user.id"] = d.getString("uid"); aRes["user.name"] = d.getString("account"); aRes["user.token"] = d.getString("token")
                // The bind keys are added only for non-empty values, so callers must treat their
                // absence as unbound rather than expect empty strings.
                if (!ba.isNullOrEmpty()) aRes["arg.user.bindaccount"] = ba
                ba = json.getString("thirdType")
                if (!ba.isNullOrEmpty()) aRes["arg.user.bind.third.account.type"] = ba
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Logs in with a Facebook identity: aName is sent as thirdlibid and aToken as accesstoken,
     * with type fixed to facebook; all three string arguments must be non-empty.
     */
    fun facebookLogin(aRes: MutableMap<String, Any>?, aUid: String?, aName: String?, aToken: String?): Int {
        if (aRes == null || aUid.isNullOrEmpty() || aName.isNullOrEmpty() || aToken.isNullOrEmpty()) return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/thirdlogin", "",
            "&appid=$appName&type=facebook&thirdlibid=$aName&accesstoken=$aToken&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                var ba = json.getString("account")
                val d = json.getJSONObject("data")
                aRes["user.id"] = d.getString("uid"); aRes["user.name"] = d.getString("account"); aRes["user.token"] = d.getString("token")
                if (!ba.isNullOrEmpty()) aRes["arg.user.bindaccount"] = ba
                ba = json.getString("thirdType")
                if (!ba.isNullOrEmpty()) aRes["arg.user.bind.third.account.type"] = ba
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Google variant of the third-party login; only the id is sent, with no access token, and only
     * the bind account (not thirdType) is read back.
     */
    fun googleLogin(aRes: MutableMap<String, Any>?, aId: String?): Int {
        if (aRes == null || aId.isNullOrEmpty()) return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/thirdlogin", "",
            "&appid=$appName&type=google&thirdlibid=$aId&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                val ba = json.getString("account")
                val d = json.getJSONObject("data")
                aRes["user.id"] = d.getString("uid"); aRes["user.name"] = d.getString("account"); aRes["user.token"] = d.getString("token")
                if (!ba.isNullOrEmpty()) aRes["arg.user.bindaccount"] = ba
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Links an account to a Google identity; aPfToken is the only string checked and goes out as
     * third_id, with third_type fixed to google and third_token empty.
     */
    fun bindVisitor(aRes: MutableMap<String, Any>?, aUid: String?, aToken: String?, aPfToken: String?): Int {
        if (aRes == null || aPfToken.isNullOrEmpty()) return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/bindVisitor", "",
            "&user_id=$aUid&token=$aToken&appid=$appName&third_type=google&third_id=$aPfToken&third_token=&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                var ba = json.getString("account")
                val d = json.getJSONObject("data")
                // Results are read in the same shape as visitorLogin, so the bind keys follow the
                // same present-only-when-non-empty rule.
                aRes["user.id"] = d.getString("uid"); aRes["user.name"] = d.getString("account"); aRes["user.token"] = d.getString("token")
                if (!ba.isNullOrEmpty()) aRes["arg.user.bindaccount"] = ba
                ba = json.getString("thirdType")
                if (!ba.isNullOrEmpty()) aRes["arg.user.bind.third.account.type"] = ba
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Uses the same login endpoint as login, sending the stored token instead of a password; the
     * user's name and token are inserted without encoding.
     */
    fun loginWithUser(aRes: MutableMap<String, Any>?, aUser: LTUser?): Int {
        if (aRes == null || aUser == null) return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/phone/new/login", "",
            "account=${aUser.name}&token=${aUser.token}&appid=$appName&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) { aRes["code"] = ret; aRes["message"] = err; 500200 }
            else {
                val d = json.getJSONObject("data")
                aRes["user.id"] = d.getString("uid"); aRes["user.name"] = d.getString("account"); aRes["user.token"] = d.getString("token")
                // Unlike visitorLogin, the data fields are stored before the top-level account and
                // thirdType are read, so a reply missing those keys still leaves user.* entries in
                // aRes.
                var ba = json.getString("account")
                if (!ba.isNullOrEmpty()) aRes["arg.user.bindaccount"] = ba
                ba = json.getString("thirdType")
                if (!ba.isNullOrEmpty()) aRes["arg.user.bind.third.account.type"] = ba
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Fetches the product list from the pay server in an older reply shape, with status under "r"
     * and message under "d". aRes is non-null by type, so only aName and aLocale are checked; an
     * empty aName still passes.
     */
    fun getProductList(aRes: HashMap<String, Any>, aName: String?, aLocale: String?): Int {
        if (aName == null || aLocale.isNullOrEmpty()) return 100103
        val param = "app=$appName&locale=$aLocale&name=$aName"
        // The full query string is logged before sending.
        KHLog.info("RP>%s", param)
        val result = AppUtil.requestUrl("POST", true, payHost, payPort,
            "/mproduct/plist", "", param)
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("r")
            val err = json.getString("d")
            // products is optional: when absent, a zero-status reply returns 0 with no "products"
            // entry, so callers must handle the missing key.
            val prodArray = json.optJSONArray("products")
            if (ret != 0) {
                aRes["code"] = ret; aRes["message"] = err
                KHLog.info("RP failed - %d|%s", ret, err)
                500200
            } else {
                prodArray?.let {
                    val count = it.length()
                    // The array is sized from the reply; if any item lacks a field, getString or
                    // getLong throws and the partly filled array is never stored.
                    val products = arrayOfNulls<BKProduct>(count)
                    for (i in 0 until count) {
                        val item = it.getJSONObject(i)
                        val id = item.getString("id")
                        val nm = item.getString("name")
                        val ch = item.getString("channel")
                        val lc = item.getString("locale")
                        val ti = item.getString("title")
                        val ds = item.getString("desc")
                        val pr = item.getString("price")
                        val cc = item.getString("curCode")
                        val cs = item.getString("curSym")
                        val am = item.getLong("priceAM")
                        // BKProduct takes the id last and the price string before the currency
                        // code, which is not the order the fields are read in.
                        products[i] = BKProduct(nm, ch, lc, ti, ds, pr, cc, cs, am, id)
                    }
                    aRes["products"] = products
                }
                KHLog.info("RP success - %d|%s|%s", ret, err, prodArray?.toString() ?: "")
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Queries products for several channels from the pay server; besides the argument checks it
     * refuses to send unless the plugin reports a logged-in user.
     */
    fun getProducts(aPlugin: Plugin, aRes: MutableMap<String, Any>?, aChannels: Array<String>?, aLocale: String?, aNames: Array<String>?, aFlags: String?): Int {
        if (aRes == null || aChannels == null || aLocale.isNullOrEmpty()) return 100103
        // a logged-in user is required
        if (aPlugin.getLoggedInUser() == null) return 100103
        val buf = StringBuilder()
        buf.append("appId=$appName").append("&locale=$aLocale").append("&channel=")
        // Channels are joined with commas, so ["a","b"] becomes "channel=a,b"; values are not
        // encoded, so a comma inside a channel name would split it.
        aChannels.forEachIndexed { i, channel -> if (i > 0) buf.append(','); buf.append(channel) }
        buf.append("&names=")
        // A null aNames sends an empty "names=" field instead of omitting it.
        aNames?.forEachIndexed { i, name -> if (i > 0) buf.append(','); buf.append(name) }
        buf.append("&gameSuffix=").append(SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: "")
        val result = AppUtil.requestUrl("POST", true, payHost, payPort,
            "/platform/config/getproduct", "", buf.toString())
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            // optString yields an empty string when "modified" is absent, so that key is never
            // missing once products are stored.
            val mod = json.optString("modified")
            val data = json.optJSONObject("data")
            // A missing data object or products array leaves prodArray null, and the reply then
            // counts as success with nothing stored.
            val prodArray = data?.optJSONArray("products")
            if (ret != 0) {
                aRes["code"] = ret; aRes["message"] = err
                KHLog.info("RP failed - %d|%s", ret, err)
                500200
            } else {
                prodArray?.let {
                    val count = it.length()
                    val products = arrayOfNulls<BKProduct>(count)
                    for (i in 0 until count) {
                        val item = it.getJSONObject(i)
                        val id = item.getString("productId")
                        val nm = item.getString("productName")
                        val ch = item.getString("productChannelName")
                        val lc = item.getString("localeCode")
                        val ti = item.getString("title")
                        val ds = item.getString("description")
                        val cc = item.getString("currencyCode")
                        val pr = item.getString("price")
                        val cs = item.getString("currencySymbol")
                        // The amount comes from priceMillion here, whereas getProductList reads
                        // priceAM; both fill the same BKProduct field.
                        val am = item.getLong("priceMillion")
                        products[i] = BKProduct(nm, ch, lc, ti, ds, pr, cc, cs, am, id)
                    }
                    // modified is stored only alongside products, so a success without products
                    // leaves neither key in aRes.
                    aRes["modified"] = mod
                    aRes["products"] = products
                }
                KHLog.info("RP success - %d|%s|%s|%s", ret, err, mod, prodArray?.toString() ?: "")
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Same request shape as getProducts, minus gameSuffix, sent to the getPaypalPrice endpoint;
     * the items are read as old price, new price and name.
     */
    fun getPaypalPrices(aPlugin: Plugin, aRes: MutableMap<String, Any>?, aChannels: Array<String>?, aLocale: String?, aNames: Array<String>?, aFlags: String?): Int {
        if (aRes == null || aChannels == null || aLocale.isNullOrEmpty()) return 100103
        // a logged-in user is required
        if (aPlugin.getLoggedInUser() == null) return 100103
        val buf = StringBuilder()
        buf.append("appId=$appName").append("&locale=$aLocale").append("&channel=")
        aChannels.forEachIndexed { i, channel -> if (i > 0) buf.append(','); buf.append(channel) }
        buf.append("&names=")
        aNames?.forEachIndexed { i, name -> if (i > 0) buf.append(','); buf.append(name) }
        val result = AppUtil.requestUrl("POST", true, payHost, payPort,
            "/platform/config/getPaypalPrice", "", buf.toString())
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            val mod = json.optString("modified")
            val data = json.optJSONObject("data")
            val prodArray = data?.optJSONArray("products")
            if (ret != 0) {
                aRes["code"] = ret; aRes["message"] = err
                KHLog.info("RP failed - %d|%s", ret, err)
                500200
            } else {
                prodArray?.let {
                    val count = it.length()
                    val products = arrayOfNulls<DiscountProductInfo>(count)
                    for (i in 0 until count) {
                        val item = it.getJSONObject(i)
                        val originPrice = item.getString("priceOld")
                        val discountPrice = item.getString("priceNew")
                        val nm = item.getString("productName")
                        // Both prices are kept as strings exactly as the server sent them; no
                        // parsing or comparison happens here.
                        products[i] = DiscountProductInfo(originPrice, discountPrice, nm)
                    }
                    aRes["modified"] = mod
                    aRes["products"] = products
                }
                KHLog.info("RP success - %d|%s|%s|%s", ret, err, mod, prodArray?.toString() ?: "")
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Only the "userid" entry of aParam is sent; other entries are ignored.
     */
    fun checkQualification(aRes: MutableMap<String, Any>?, aParam: Map<String, String>?): Int {
        if (aRes == null || aParam == null) return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/config/checkUserQualification", "",
            "appid=$appName&userid=${aParam["userid"]}&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            // isHaveQualification is read before ret is checked, so a failure reply without it is
            // reported as 100101 instead of 500200.
            val retArg = json.getInt("isHaveQualification")
            val err = json.getString("error")
            if (ret != 0) {
                aRes["code"] = ret; aRes["message"] = err
                KHLog.info("CO failed - %d|%s", ret, err)
                500200
            } else {
                // The flag is stored as an Int, and code is set to 0 on success as well, so
                // callers can read code in both outcomes.
                aRes["hasRecord"] = retArg
                aRes["code"] = ret
                KHLog.info("CO success - %d|%s", ret, err)
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Reads the keys userid, locale, verName and packageName from aParam; none are checked for
     * presence before sending.
     */
    fun checkQualificationUpdate(aRes: MutableMap<String, Any>?, aParam: HashMap<String, String>): Int {
        if (aRes == null) return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/config/checkUserQualificationUpdate", "",
            "appId=$appName&userId=${aParam["userid"]}&locale=${aParam["locale"]}&verName=${aParam["verName"]}&packageName=${aParam["packageName"]}&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) {
                aRes["code"] = ret; aRes["message"] = err
                KHLog.info("CO failed - %d|%s", ret, err)
                500200
            } else {
                val resultStr = json.getString("aString")
                // status is true only on an exact, case-sensitive match with this literal; any
                // other aString gives false while the call still returns 0.
                if ("babba" == resultStr) aRes["status"] = true else aRes["status"] = false
                aRes["code"] = ret
                KHLog.info("CO success - %d|%s", ret, err)
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * Sends role, server, locale and userid from aParam with a fixed activityId of 4.
     */
    fun sendPreRegistrationRewards(aRes: MutableMap<String, Any>?, aParam: HashMap<String, String>): Int {
        if (aRes == null) return 100103
        val result = AppUtil.requestUrl("POST", true, host, port,
            "/platform/activity/commonActivity", "",
            "appid=$appName&gameuserid=${aParam["role"]}&serverid=${aParam["server"]}&locale=${aParam["locale"]}&userid=${aParam["userid"]}&activityId=4&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            if (ret != 0) {
                aRes["code"] = ret; aRes["message"] = err
                KHLog.info("sendPreRegistrationRewards - %d|%s", ret, err)
                500200
            } else {
                KHLog.info("sendPreRegistrationRewards - %d|%s", ret, err)
                0
            }
        } catch (e: JSONException) { 100101 }
    }

    /**
     * The whole request body comes from aReq.toQueryString(); no gameSuffix is appended here.
     */
    fun createGooglePlayOrder(aRes: MutableMap<String, Any>?, aReq: PayRequest?): Int {
        if (aRes == null || aReq == null) return 100103
        val result = AppUtil.requestUrl("POST", true, payHost, payPort,
            "/platform/pay/googlePlayCreateOrder", "", aReq.toQueryString())
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            // The full reply is logged at error level on every parsed response.
            KHLog.error("JSONObject = $json")
            val ret = json.getInt("ret")
            // The value is discarded, but getString still makes "error" a required key.
            json.getString("error")
            // optString and optInt default to "" and 0, so a success reply without orderId sets an
            // empty order id.
            val ori = json.optString("orderId")
            val ise = json.optInt("isTest")
            if (ret != 0) {
                // Failure writes only code, not message, unlike the other calls.
                aRes["code"] = ret
                KHLog.info("CO failed - %d|%s", ret, ori)
                500200
            } else {
                // Results go back into aReq rather than aRes; flag is set to true only when isTest
                // is 1 and is otherwise left as it was.
                aReq.orderId = ori
                if (1 == ise) aReq.flag = true
                KHLog.info("CO success - %d|%s", ret, ori)
                0
            }
        } catch (e: JSONException) { KHLog.error("MyaError.MOERROR_DATA_ERROR"); 100101 }
    }

    /**
     * aRes is both the argument source and the result map: arg.channel and arg.order must hold
     * Strings or 100103 is returned before any request.
     */
    fun handleGooglePlayCallback(aRes: MutableMap<String, Any>): Int {
        val channelValue = aRes["arg.channel"]
        if (channelValue !is String) return 100103
        val ch = channelValue
        val orderValue = aRes["arg.order"]
        if (orderValue !is String) return 100103
        val ori = orderValue
        val buf = StringBuilder()
        buf.append("appId=$appName").append("&channel=$ch").append("&orderId=$ori")
        // Every other entry with a String value is forwarded with its raw key and a value encoded
        // by AppUtil.urlEncode; entries with other types are dropped. Extra fields appear in the
        // map's iteration order.
        for (entry in aRes.entries) {
            val key = entry.key; val value = entry.value
            if (key == "arg.channel" || key == "arg.order" || value == null || value !is String) continue
            buf.append('&').append(key).append('=').append(AppUtil.urlEncode(value))
        }
        // gameSuffix is appended after the loop, so it always comes last in the body.
        val result = AppUtil.requestUrl("POST", true, payHost, payPort,
            "/platform/pay/googlePlayCallback", "", buf.toString() + "&gameSuffix=${SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""}")
        if (result.isNullOrEmpty()) return 100100
        return try {
            val json = org.json.JSONObject(result)
            val ret = json.getInt("ret")
            val err = json.getString("error")
            // orderId is required even in failure replies; without it the call returns 100101.
            val ori = json.getString("orderId")
            if (ret != 0) {
                // Because aRes also supplies the arguments, a String message left here would be
                // sent as a field if the same map were passed in again, while the Int code would
                // be skipped.
                aRes["code"] = ret; aRes["message"] = err
                KHLog.info("CHO failed - %d|%s", ret, err)
                500200
            } else {
                KHLog.info("CHO success - %d|%s|%s", ret, err, ori)
                0
            }
        } catch (e: JSONException) { 100101 }
    }
}
