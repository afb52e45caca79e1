/*
 * Replaces a view's missing or plain-colour background with a RoundRectDrawable built from its
 * styled attributes.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import com.lanlatra.basic.R
import com.lanlatra.basic.drawable.RoundRectDrawable

/**
 * Common 系列控件的背景：纯色背景（或 commonBackgroundColor）换成可改色、可设圆角（commonCornerRadius）的 RoundRectDrawable。
 */
internal fun View.applyCommonBackground(context: Context, attrs: AttributeSet?) {
    val a = context.obtainStyledAttributes(attrs, R.styleable.CommonView)
    val radius = a.getDimension(R.styleable.CommonView_commonCornerRadius, 0f)
    val color = a.getColor(R.styleable.CommonView_commonBackgroundColor, (background as? ColorDrawable)?.color ?: 0)
    a.recycle()
    // Other drawable types are kept. A view with no background still gets one, with colour 0
    // unless commonBackgroundColor is set.
    if (background == null || background is ColorDrawable) {
        background = RoundRectDrawable(color, radius)
    }
}
