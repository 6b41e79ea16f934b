/*
 * Callback that takes a logged-in user and an entry-way code into the game.
 */
package com.sytevo.lantian.vhaiw.gamecore

import com.sytevo.lantian.vhaiw.LTUser

interface ZRGameCoreListener {
    fun enterServerWithUserInfor(aUserInfor: LTUser, aEnterGamePageWay: Int)
}
