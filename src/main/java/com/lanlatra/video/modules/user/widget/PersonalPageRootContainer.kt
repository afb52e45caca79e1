/*
 * Fades the header as it collapses: setScrollScale clamps the scale to 0..1 and sets alpha to one
 * minus it. For example, 0.25 gives alpha 0.75, and 1.5 is clamped to 1, which gives alpha 0.
 */
package com.lanlatra.video.modules.user.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 个人主页的头部容器：随 AppBar 收起按比例淡出，scale 0 为完全展开、1 为完全收起。
 */
class PersonalPageRootContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var mScrollScale = 0f

    /** 头部能收起的高度：自身高度减去最小高度，还未布局时为 0 */
    fun getTotalScrollRange(): Int = (height - minimumHeight).coerceAtLeast(0)

    fun setScrollScale(scale: Float) {
        mScrollScale = scale.coerceIn(0f, 1f)
        alpha = 1f - mScrollScale
    }
}
