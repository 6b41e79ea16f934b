/*
 * Keeps a maximum and a progress count, with progress capped at the maximum when set, and notifies
 * one optional listener whenever either value actually changes. The tag string is stored alongside
 * but has no effect on the counts.
 */
package com.sytevo.lantian.vhaiw

/**
 * 进度模型
 */
class ProgressModel {

    private var max = 0
    private var progress = 0
    private var tag = ""

    private var listener: ChangeListener? = null

    /**
     * 添加最大值
     */
    fun addMax(max: Int) {
        if (max <= 0) {
            return
        }

        // Goes through max() so that the listener is notified; a zero or negative delta is
        // ignored.
        max(this.max + max)
    }

    /**
     * 添加进度
     */
    fun addProgress(progress: Int) {
        if (progress <= 0) {
            return
        }

        // Capped by progress(), e.g. with max 10 and progress 8, addProgress(5) leaves progress at
        // 10.
        progress(this.progress + progress)
    }

    /**
     * 设置最大值
     */
    fun max(max: Int) {
        var maxValue = max
        if (maxValue < 0) {
            maxValue = 0
        }

        // An unchanged value returns early, so the listener hears only real changes.
        if (maxValue == this.max) {
            return
        }

        this.max = maxValue
        if (listener != null) {
            listener!!.changed(this)
        }
    }

    /**
     * 最大值
     */
    fun getMax(): Int {
        return max
    }

    /**
     * 设置进度
     */
    fun progress(progress: Int) {
        var progressValue = progress
        if (progressValue > max) {
            progressValue = max
        }

        if (progressValue == this.progress) {
            return
        }

        this.progress = progressValue
        if (listener != null) {
            listener!!.changed(this)
        }
    }

    /**
     * 进度
     */
    fun getProgress(): Int {
        return progress
    }

    /**
     * 重置
     */
    fun reset() {
        // 重置最大值和进度
        max = 0
        // Fields are set directly here, so the listener is not told about the reset and is then
        // dropped.
        progress = 0

        // 同时清理标签和监听器
        tag = ""
        listener = null
    }

    /**
     * 完成
     */
    fun isComplete(): Boolean {
        // Requiring max > 0 means a fresh model at 0/0 does not count as complete.
        return max > 0 && max == progress
    }

    /**
     * 总量（即最大值）
     */
    fun getTotal(): Int {
        return max
    }

    /**
     * 已完成量（即进度）
     */
    fun getDone(): Int {
        return progress
    }

    fun setTag(tag: String) {
        this.tag = tag
    }

    fun getTag(): String {
        return tag
    }

    fun setListener(listener: ChangeListener?) {
        this.listener = listener
    }

    interface ChangeListener {
        fun changed(model: ProgressModel?)
    }

}
