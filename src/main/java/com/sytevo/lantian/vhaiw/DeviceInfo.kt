package com.sytevo.lantian.vhaiw

class DeviceInfo {
    var deviceId: String? = null
        get
        set
    var packageName: String? = null
        get
        set
    var buildNo: String? = null
        get
        set
    var version: String? = null
        get
        set
    val platform: String = "android"
        get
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
