/*
 * Holds one shared set of device and app identifiers and renders them as an ampersand-joined query
 * string, sending the fixed platform value under both devicetype and platform.
 */
package com.sytevo.lantian.vhaiw

class DeviceInfo {
    var deviceId: String? = null
    var packageName: String? = null
    var buildNo: String? = null
    var version: String? = null
    val platform: String = "android"
    /**
     * Unset fields append as the literal text null, and no value is URL-encoded.
     */
    override fun toString(): String {
        return StringBuffer()
            .append("device=").append(deviceId)
            .append("&packagename=").append(packageName)
            .append("&verno=").append(version)
            .append("&buildno=").append(buildNo)
            .append("&devicetype=").append(platform)
            .append("&platform=").append(platform)
            .toString()
    }
    companion object {
        @JvmField
        val instance = DeviceInfo()

        @JvmStatic
        fun getInstance() = instance
    }
}
