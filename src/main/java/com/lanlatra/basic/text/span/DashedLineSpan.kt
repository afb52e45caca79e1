/*
 * Replaces its characters with a dashed horizontal rule. getSize reserves no width, draw strokes
 * across the canvas at the line's vertical middle, and chooseHeight pads the line by margin above
 * and below.
 */
package com.lanlatra.basic.text.span

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.text.style.LineHeightSpan
import android.text.style.ReplacementSpan

/**
 * 把所在的字符换成一条横贯整行的虚线，上下各留 margin（px）。
 */
class DashedLineSpan(private val margin: Int) : ReplacementSpan(), LineHeightSpan {
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        // Dashes are 8 px on and 6 px off, drawn 2 px thick in the text colour.
        pathEffect = DashPathEffect(floatArrayOf(8f, 6f), 0f)
    }
    private val path = Path()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int = 0

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        linePaint.color = paint.color
        // Example: top 10 and bottom 50 put the rule at y = 30. Because x is ignored, the rule
        // spans from 0 to the canvas width.
        val middle = (top + bottom) / 2f
        path.reset()
        path.moveTo(0f, middle)
        path.lineTo(canvas.width.toFloat(), middle)
        canvas.drawPath(path, linePaint)
    }

    override fun chooseHeight(text: CharSequence?, start: Int, end: Int, spanstartv: Int, lineHeight: Int, fm: Paint.FontMetricsInt) {
        fm.ascent -= margin
        fm.top -= margin
        fm.descent += margin
        fm.bottom += margin
    }
}
