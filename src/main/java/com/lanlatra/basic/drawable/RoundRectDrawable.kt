package com.lanlatra.basic.drawable

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * 纯色圆角矩形。
 */
open class RoundRectDrawable @JvmOverloads constructor(color: Int = 0, radius: Float = 0f) : BasePaintDrawable() {
    private var radius = radius
    private val rect = RectF()

    init {
        paint.color = color
        paint.style = Paint.Style.FILL
    }

    fun setColor(color: Int) {
        val alpha = paint.alpha
        paint.color = color
        if (alpha != 255) paint.alpha = alpha
        invalidateSelf()
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = paint.alpha
}
