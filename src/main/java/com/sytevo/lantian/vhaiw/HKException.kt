/*
 * Exception type built from nothing, a wrapped cause, or a message.
 */
package com.sytevo.lantian.vhaiw

class HKException : Exception {

    constructor() : super() {}

    constructor(e: Exception?) : super(e) {
    }

    constructor(aMessage: String?) : super(aMessage) {
    }

    companion object {

        private val serialVersionUID = 1L
    }
}
