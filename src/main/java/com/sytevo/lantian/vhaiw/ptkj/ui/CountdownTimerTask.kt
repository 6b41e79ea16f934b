/*
 * A timer task that, on each run, posts "slot.appin.timer" with no payload to SyteVo.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import com.sytevo.lantian.vhaiw.SyteVo

import java.util.TimerTask

class CountdownTimerTask internal constructor() : TimerTask() {

    override fun run() {
        SyteVo.getInstance().slotMessage("slot.appin.timer", null)
    }

}
