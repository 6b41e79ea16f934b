/*
 * Builds the query string for a payment order from user, device, app, server, role and product
 * details. Only server, role and the two extras are URL-encoded; the other values go in raw. The
 * gameSuffix value is read from the shared platform each time.
 */
package com.sytevo.lantian.vhaiw

class PayRequest(
    var orderId: String,
    private val user: String,
    private val device: String,
    private val app: String,
    private val server: String,
    private val role: String,
    val product: BKProduct,
    private val extra1: String,
    private val extra2: String,
    private val callbackURL: String
) {
    var flag = false

    fun toQueryString(): String {

        // Empty values skip encoding and produce an empty parameter such as serverId=.
        val encodedServer = if (server.isNotEmpty()) AppUtil.urlEncode(server) else server
        val encodedRole = if (role.isNotEmpty()) AppUtil.urlEncode(role) else role
        var encodedExtra1 = if (extra1.isNotEmpty()) AppUtil.urlEncode(extra1) else ""
        var encodedExtra2 = if (extra2.isNotEmpty()) AppUtil.urlEncode(extra2) else ""

        val productType = product.type
        val productId = product.identifier
        val productLocale = product.locale

        // gameSuffix
        var mosdkAppSuffixValue =
            SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""
        
        // A missing suffix gives an empty gameSuffix=. orderId and flag are not included in the
        // string.
        return "device=$device" +
                "&appId=$app" +
                "&userId=$user" +
                "&channel=$productType" +
                "&productName=$productId" +
                "&locale=$productLocale" + "&serverId=$encodedServer" +
                "&roleName=$encodedRole" + "&extra1=$encodedExtra1" + "&extra2=$encodedExtra2"+ "&gameSuffix=$mosdkAppSuffixValue"
    }
}
