/*
 * Logout outcome; success carries only a nullable string, not an LTUser.
 */
package com.sytevo.lantian.vhaiw

interface TBLogoutCallBack {
    fun logoutSuccess(aUser: String?)

    fun logoutFailure(aError: ZRError)
}
