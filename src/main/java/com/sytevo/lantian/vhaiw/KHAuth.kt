/*
 * Contract for a login source: token, identity and icon lookups, info updates, parameter checks
 * and listener registration.
 */
package com.sytevo.lantian.vhaiw

interface KHAuth {

    fun getAccessToken(): String?

    fun getUserName(): String?

    fun getUserId(): String?

    fun getNickname(): String?

    fun isLoggedIn(): Boolean

    fun getIconUrl(aSize: SIZE?): String?

    fun updateInfo(aPara: Map<String, Any?>?)

    enum class SIZE {
        SMALL, MIDDLE, LARGE
    }

    fun validateParams(aParam: Map<String, Any?>?): Boolean

    fun addAuthListener(aListener: AuthListener?)
}
