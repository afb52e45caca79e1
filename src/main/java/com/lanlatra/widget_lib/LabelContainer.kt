/*
 * Arranges visible children in rows, each to the right of the previous one, and starts a new row
 * only where a child's LayoutParams.isNewLine is set, never because of the available width.
 * onMeasure and onLayout both walk the children through forEachLaidOut, so they agree on where
 * rows break. onLayout reuses the sizes that onMeasure stored, and margins count toward each
 * child's footprint in both passes.
 */
package com.lanlatra.widget_lib

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 标签容器：子视图从左到右排列，isNewLine 的子视图另起一行。
 */
class LabelContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    class LayoutParams : MarginLayoutParams {
        /**
         * Set from code only, because the XML constructor passes attrs on to MarginLayoutParams
         * and reads no flag of its own.
         */
        var isNewLine = false

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams = LayoutParams(p)

    /**
     * Any other params type fails this check and is converted by generateLayoutParams(p), which
     * keeps the cast in forEachLaidOut from failing.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        var lineWidth = 0
        var lineHeight = 0
        forEachLaidOut { child, params, newLine ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val w = child.measuredWidth + params.leftMargin + params.rightMargin
            val h = child.measuredHeight + params.topMargin + params.bottomMargin
            if (newLine) {
                width = maxOf(width, lineWidth)
                height += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += w
            lineHeight = maxOf(lineHeight, h)
        }
        // The last row is never closed inside the loop, so it is added here. Example: rows of
        // widths 40+60 and 80 with heights 20 and 30 give 100 by 50 before padding; with no
        // visible children only the padding remains.
        width = maxOf(width, lineWidth) + paddingLeft + paddingRight
        height += lineHeight + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        forEachLaidOut { child, params, newLine ->
            if (newLine) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            val left = x + params.leftMargin
            val top = y + params.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += child.measuredWidth + params.leftMargin + params.rightMargin
            lineHeight = maxOf(lineHeight, child.measuredHeight + params.topMargin + params.bottomMargin)
        }
    }

    /**
     * GONE children are skipped entirely, while INVISIBLE ones still take space; the flag on the
     * first visible child is ignored, so no empty row opens at the top.
     */
    private inline fun forEachLaidOut(action: (View, LayoutParams, Boolean) -> Unit) {
        var first = true
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val params = child.layoutParams as LayoutParams
            action(child, params, !first && params.isNewLine)
            first = false
        }
    }
}
