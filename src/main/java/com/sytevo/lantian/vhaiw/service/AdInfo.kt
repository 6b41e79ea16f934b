package com.sytevo.lantian.vhaiw.service

/**
 * 广告信息
 */
class AdInfo(
    val modifiers: Int,
    val duration: Int,
    val downloadUrl: String,
    val linkUrl: String,
    val title: String,
    val description: String,
    val width: Int,
    val height: Int,
    val backgroundColor: Int,
    val digest: String
)
