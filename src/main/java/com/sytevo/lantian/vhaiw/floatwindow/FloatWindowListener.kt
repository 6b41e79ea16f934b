/*
 * Empty listener type with no callbacks.
 */
package com.sytevo.lantian.vhaiw.floatwindow

interface FloatWindowListener {
}
