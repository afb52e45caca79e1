/*
 * Wraps a created IndicatorTitleView in a half-transparent frame and implements IPagerTitleView by
 * forwarding each callback to it. The one exception is deselection, which is skipped while
 * selectedState is true.
 */
package com.lanlatra.video.modules.user.widget

import android.content.Context
import android.widget.FrameLayout
import com.lanlatra.basic.widget.IndicatorTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 自己主页上对他人隐藏的标签：包住一个普通标题，半透明显示；selectedState 为 true 时标题一直是选中样式。
 */
class TabTitleLayout(context: Context, createTitle: () -> IndicatorTitleView) : FrameLayout(context),
    IPagerTitleView {
    val mTv: IndicatorTitleView = createTitle()

    var selectedState: Boolean = false
        set(value) {
            field = value
            // Turning this on selects the inner title at once, with index and count 0; turning it
            // off changes nothing until the next deselect.
            if (value) mTv.onSelected(0, 0)
        }

    init {
        alpha = 0.5f
        addView(mTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    override fun onSelected(index: Int, totalCount: Int) {
        mTv.onSelected(index, totalCount)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        // Keeps a pinned title looking selected when the pager moves to another tab.
        if (!selectedState) mTv.onDeselected(index, totalCount)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        mTv.onLeave(index, totalCount, leavePercent, leftToRight)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        mTv.onEnter(index, totalCount, enterPercent, leftToRight)
    }
}
