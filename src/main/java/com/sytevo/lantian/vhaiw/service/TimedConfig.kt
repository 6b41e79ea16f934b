package com.sytevo.lantian.vhaiw.service

/** 支持版本同步的配置信息对象。 */
open class TimedConfig {

    /** 获取当前采用的配置文件版本号。 */
    var modified: String? = null
}
