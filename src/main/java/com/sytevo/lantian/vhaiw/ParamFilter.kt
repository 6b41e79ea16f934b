package com.sytevo.lantian.vhaiw

/**
 * Decides whether a bundle passes; the bundle may be null.
 */
interface ParamFilter {
    /**
     * 接受及过滤事件
     * @param bundle 事件
     */
    fun accept(bundle: ParamBundle?) : Boolean
}
