/*
 * Contract for a sharing and social module: it is set up through init with a parameter map, then
 * shows views, invites or shares for an Android activity, reports a red-dot state, and checks or
 * closes its SNS view.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.os.Bundle

interface MKShare {

    fun init(aParams : Map<String, Any?>?) : Boolean

    fun showActivityMode1View(aActivity : Activity?, aUser: LTUser?, aGameUser: TQGameUser?, info : Bundle?)

    fun showModel2View(aActivity : Activity?, aUser: LTUser?, aGameUser: TQGameUser?, info :Bundle?)

    fun showModel3View(aActivity : Activity?, aUser: LTUser?, aGameUser: TQGameUser?, info :Bundle?)

    fun havRedDot(aActivity : Activity?) : Boolean

    fun invite(aActivity : Activity?, info :Bundle?)

    fun share(aActivity : Activity?, info :Bundle?)

    fun showFB(aActivity : Activity?, aUser: LTUser?, aGameUser: TQGameUser?, info : Bundle?)

    fun checkSnsView(): Boolean

    fun closeSnsView()
}
