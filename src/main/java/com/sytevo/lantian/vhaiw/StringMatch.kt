/*
 * Whole-string regex test where null text gives false; "ab" matches "ab" but not "abc".
 */
package com.sytevo.lantian.vhaiw

fun String?.matchesPattern(pattern: String) = matchRegex(this, pattern)

object RegexUtil {
    fun matches(text: String?, pattern: String) = text.matchesPattern(pattern)
}

private fun matchRegex(text:String?, pattern:String):Boolean{
    text?.let {
        return Regex(pattern).matches(it)
    }
    return false
}
