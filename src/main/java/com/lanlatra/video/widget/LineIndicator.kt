/*
 * Line pager indicator whose paint gets a horizontal gradient shader from startColor to endColor
 * before each draw. Changing either colour invalidates the view, so the next draw uses the new
 * colour.
 */
package com.lanlatra.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 渐变色的指示线：从 startColor 横向过渡到 endColor。
 */
class LineIndicator(context: Context) : LinePagerIndicator(context) {
    var startColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var endColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // The gradient spans the whole view width rather than the line, so a short line shows only
        // the slice of colour under it. CLAMP repeats the end colours outside that span.
        paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
        super.onDraw(canvas)
    }
}
