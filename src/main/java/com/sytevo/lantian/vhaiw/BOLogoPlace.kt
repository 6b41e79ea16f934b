/*
 * Lists four corner positions: left or right, lower or upper.
 */
package com.sytevo.lantian.vhaiw

enum class BOLogoPlace {
    LEFT_LOWER, LEFT_UPPER, RIGHT_LOWER, RIGHT_UPPER
}
