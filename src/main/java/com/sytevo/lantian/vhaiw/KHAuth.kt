package com.sytevo.lantian.vhaiw

interface KHAuth {

    val accessToken: String

    val iconUrl: String?

    val userName: String

    val userId: String

    val isLoggedIn: Boolean

    fun getIconUrl(aSize: SIZE): String?

    fun updateInfo(aPara: Map<String, Any>)

    enum class SIZE {
        SMALL, MIDDLE, LARGE
    }

    fun validateParams(aParam: Map<String, Any>): Boolean

    fun addAuthListener(aListener: AuthListener)
}
