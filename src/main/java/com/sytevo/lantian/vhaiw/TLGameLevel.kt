/*
 * Ordered levels; UNDERZERO comes first, so ZERO has ordinal 1 and SIX has ordinal 7.
 */
package com.sytevo.lantian.vhaiw

enum class TLGameLevel {
    UNDERZERO,
    ZERO,
    ONE,
    TWO,
    THREE,
    FOUR,
    FIVE,
    SIX
}
