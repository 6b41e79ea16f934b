/*
 * Reports a bind result: a user on success or a ZRError on failure.
 */
package com.sytevo.lantian.vhaiw

interface NHWAccountBindDelegate {
    fun bindSuccess(aUser: LTUser)
    fun bindFailure(aError: ZRError)
}
