/*
 * Callback that receives a slot id and its argument map.
 */
package com.sytevo.lantian.vhaiw

interface SlotListener {
  fun slotHandled(aId: String?, aArgs: Map<String, Any>?)
}
