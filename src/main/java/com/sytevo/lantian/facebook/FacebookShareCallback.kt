package com.sytevo.lantian.facebook

import com.facebook.FacebookException

/**
 * Callback to retrieve facebook status when share&invite methods are called.
 */
interface FacebookShareCallback {

    /**
     * Share action succeeded.
     */
    fun onShareSuccess()

    /**
     * Invite action succeeded; to holds the invited ids and may be null.
     */
    fun onInviteSuccess(to: List<String>?)

    /**
     * Share action failed.
     */
    fun onShareError()

    /**
     * Invite action failed.
     */
    fun onInviteError(error: FacebookException?)

    /**
     * Share action canceled by user.
     */
    fun onShareCancel()

    /**
     * Invite action canceled by user.
     */
    fun onInviteCancel()
}
