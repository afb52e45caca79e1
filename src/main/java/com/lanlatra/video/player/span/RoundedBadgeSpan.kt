/*
 * Draws a span's text as a small badge: a rounded light-grey rectangle padded around 12dp gray
 * text. getSize measures the text and stores its width, and draw reuses that width, so draw relies
 * on the layout calling getSize first.
 */
package com.lanlatra.video.player.span

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.dpToPxF
import com.lanlatra.basic.util.getColorCompat
import com.lanlatra.video.modules_player.R

import kotlin.math.roundToInt

class RoundedBadgeSpan(private val context: Context) : ReplacementSpan() {

    private var textWidth = 0f
    private val textSize = context.dpToPxF(12f)
    private val textColor = context.getColorCompat(R.color.colorGray)
    private val backgroundColor = 0xFFE5E5E5.toInt()

    private val horizontalPadding = context.dpToPxF(4.5f)
    private val cornerRadius = context.dpToPxF(1f)
    private val verticalPadding = context.dpToPxF(2f)

    private val rect = RectF()


    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        canvas.save()
        paint.textSize = textSize
        val fontMetrics = paint.fontMetrics
        // Height is descent minus ascent plus both vertical paddings. With ascent -11, descent 3
        // and 4px padding, that gives 22px.
        val height = -(fontMetrics.ascent - fontMetrics.descent - verticalPadding * 2)
        rect.set(0f, 0f, textWidth + horizontalPadding * 2, height)
        paint.color = backgroundColor
        // Background and text use separate save/translate/restore blocks, so each offset starts
        // again from x and the baseline y.
        canvas.translate(x, y - height + verticalPadding * 1.6f)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        canvas.restore()
        canvas.save()
        paint.color = textColor
        canvas.translate(x, y + fontMetrics.descent / 2 + verticalPadding)
        canvas.drawText(text ?: "", start, end,
            horizontalPadding,
            -fontMetrics.descent - verticalPadding + context.dpToPx(0.7f),
            paint
        )
        canvas.restore()
    }


    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fontMetrics: Paint.FontMetricsInt?
    ): Int {
        paint.textSize = textSize
        textWidth = paint.measureText(text ?: "", start, end)
        // The width reported to the layout includes both horizontal paddings: 30px of text at 2x
        // density gives 30 + 18 = 48.
        return (textWidth + horizontalPadding * 2).roundToInt()
    }
}
