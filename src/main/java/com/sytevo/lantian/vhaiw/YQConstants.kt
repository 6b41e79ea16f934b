package com.sytevo.lantian.vhaiw

/**
 * SDK 常量标记接口
 */
interface YQConstants
