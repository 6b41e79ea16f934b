/*
 * Two share targets, Facebook and kakao.
 */
package com.sytevo.lantian.vhaiw

enum class QDShareType {
    Facebook,
    kakao
}
