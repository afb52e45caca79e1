/*
 * A pager tab title that switches its text size, color and boldness as soon as the navigator
 * reports selection; onEnter and onLeave do nothing, so no in-between state is ever drawn.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 指示器的标题：选中与未选中时各用自己的字号（px）和颜色，选中时可加粗。
 */
open class IndicatorTitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {
    /**
     * Setting a normal size or color reapplies the unselected look at once when this tab is not
     * selected; the selected values have no such hook and only show at the next onSelected.
     */
    var normalTextSize = 0f
        set(value) {
            field = value
            if (!isSelected) applyState(false)
        }
    var selectedTextSize = 0f
    var normalColor = 0
        set(value) {
            field = value
            if (!isSelected) applyState(false)
        }
    var selectedColor = 0
    var selectedBold = false

    init {
        gravity = Gravity.CENTER
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        setPadding(padding, 0, padding, 0)
        isSingleLine = true
    }

    override fun onSelected(index: Int, totalCount: Int) {
        isSelected = true
        applyState(true)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        isSelected = false
        applyState(false)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}

    private fun applyState(selected: Boolean) {
        val size = if (selected) selectedTextSize else normalTextSize
        // A size of 0 or less keeps the current text size; the typeface is always reset, so
        // selected plus selectedBold gives DEFAULT_BOLD and every other case gives DEFAULT.
        if (size > 0f) setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        setTextColor(if (selected) selectedColor else normalColor)
        typeface = if (selected && selectedBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
}
