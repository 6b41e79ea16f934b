/*
 * Login outcome: a user, a cancel with no data, or a ZRError.
 */
package com.sytevo.lantian.vhaiw

interface QYLoginCallBack {
    fun loginSuccess(aUser: LTUser)

    fun loginCancelled()

    fun loginFailure(aError : ZRError)
}
