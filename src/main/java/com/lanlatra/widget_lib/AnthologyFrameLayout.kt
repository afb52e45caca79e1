/*
 * Frame that, for type 0, measures with its width spec also used as the height spec, so an exact
 * width of 100 px gives a height of 100 px. setType triggers a new layout only when the type
 * actually changes.
 */
package com.lanlatra.widget_lib

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 选集格子：type 0（按集号）为正方形，其它（按标题）按内容高度
 */
class AnthologyFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var type = 0

    fun setType(type: Int) {
        if (this.type != type) {
            this.type = type
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (type == 0) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
