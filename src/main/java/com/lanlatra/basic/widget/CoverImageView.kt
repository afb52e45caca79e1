/*
 * An image view whose height follows its measured width once a positive height-to-width ratio is
 * set through its scaleHelper.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * 封面图：设置了高宽比（scaleHelper.setRatio）时，高度 = 宽度 × 比例。
 */
open class CoverImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    val scaleHelper = ScaleHelper(this)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val ratio = scaleHelper.ratio
        // With width 400 and ratio 0.5625, both sides become exact at 400 by 225; a ratio of 0 or
        // less, or an unspecified width, leaves measuring to the parent class.
        if (ratio > 0f && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((width * ratio).toInt(), MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    class ScaleHelper(private val view: View) {
        var ratio = 0f
            private set

        /** 高宽比 */
        fun setRatio(ratio: Float) {
            // Only a changed value calls requestLayout, and the next measure pass picks up the new
            // ratio.
            if (this.ratio != ratio) {
                this.ratio = ratio
                view.requestLayout()
            }
        }
    }
}
