/*
 * A five-star rating view that paints every star in the empty color, then overlays the full color
 * clipped to the part of mark that the star covers. A tap sets mark to a whole star and reports it
 * through the listener from setStarChangeLister. One shared path is rebuilt for each star before
 * it is drawn.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lanlatra.basic.R
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 五星评分：mark 为点亮的星数（可带小数）；点按第 n 颗星时 mark 变为 n 并回调。
 */
open class Star @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val starCount = 5
    private val path = Path()
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.colorStarEmpty) }
    private val fullPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.colorStarFull) }
    private var changeListener: ((Float) -> Unit)? = null

    var mark: Float = 0f
        set(value) {
            // Values are clamped, so 7 becomes 5 and -1 becomes 0, and every assignment requests a
            // redraw.
            field = value.coerceIn(0f, starCount.toFloat())
            invalidate()
        }

    fun setStarChangeLister(listener: (Float) -> Unit) {
        changeListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (24 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(
            resolveSize(size * starCount, widthMeasureSpec),
            resolveSize(size, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cell = width / starCount.toFloat()
        val radius = min(cell, height.toFloat()) / 2f * 0.9f
        for (i in 0 until starCount) {
            val cx = cell * i + cell / 2f
            val cy = height / 2f
            buildStar(cx, cy, radius)
            canvas.drawPath(path, emptyPaint)
            // With mark 3.5, stars at index 0 to 2 fill fully, index 3 is clipped from cx - r to
            // cx (its left half), and index 4 gets no overlay.
            val fill = (mark - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(cx - radius, 0f, cx - radius + 2 * radius * fill, height.toFloat())
                canvas.drawPath(path, fullPaint)
                canvas.restore()
            }
        }
    }

    private fun buildStar(cx: Float, cy: Float, r: Float) {
        path.reset()
        for (k in 0 until 10) {
            // Ten points 36 degrees apart start straight up at -90 degrees and alternate between
            // the outer radius and 0.45 of it, which traces the star outline.
            val radius = if (k % 2 == 0) r else r * 0.45f
            val angle = Math.toRadians(-90.0 + k * 36.0)
            val x = cx + (radius * cos(angle)).toFloat()
            val y = cy + (radius * sin(angle)).toFloat()
            if (k == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        if (event.action == MotionEvent.ACTION_UP) {
            // Maps x to a 1-based star: with 60px cells, x 130 gives ceil(2.17) = 3, and x 0
            // clamps to 1.
            val star = ceil(event.x / (width / starCount.toFloat())).coerceIn(1f, starCount.toFloat())
            mark = star
            changeListener?.invoke(star)
            performClick()
        }
        // Returning true claims the gesture so that ACTION_UP arrives; a disabled view returns
        // false above and ignores taps.
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
