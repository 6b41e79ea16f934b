package com.sytevo.lantian.vhaiw.floatwindow.animation

/**
 * 悬浮窗菜单动画
 */
class FloatWindowMenuAnimation {

    /**
     * 菜单展开方向: Left 向左展开(按钮在右边), Riht 向右展开(按钮在左边)
     */
    enum class floatMenuOrientation {
        floatMenuOrientationLeft,
        floatMenuOrientationRiht
    }
}
