/*
 * Draws a text tag on a rounded background sized to the text. RoleTagSpan places that drawable
 * inside text, aligned to the baseline.
 */
package com.lanlatra.video.player.span

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** 文字角标（如“房主”）：圆角底色上的一行字，大小随文字 */
class RoleTagDrawable(
    textColor: Int,
    private val text: String,
    bgColor: Int,
    textSize: Float,
    private val radius: Float
) : Drawable() {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        this.textSize = textSize
    }
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }
    /**
     * Padding is a third of the text size. With textSize 12 it is 4, so the bounds are the text
     * width plus 8 wide and 16 high.
     */
    private val padding = textSize / 3

    init {
        setBounds(0, 0, (textPaint.measureText(text) + padding * 2).toInt(), (textSize + padding).toInt())
    }

    override fun draw(canvas: Canvas) {
        val rect = RectF(bounds)
        canvas.drawRoundRect(rect, radius, radius, bgPaint)
        // ascent is negative, so subtracting half of descent plus ascent centers the glyphs
        // vertically on the rect.
        val baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, rect.left + padding, baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        // Alpha and the color filter go to both paints, so text and background fade together.
        bgPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
        bgPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

/** 把角标画在文字中线上的 span */
class RoleTagSpan(drawable: Drawable) : ImageSpan(drawable, ALIGN_BASELINE)
