/*
 * Connects a MagicIndicator to a ViewPager and adjusts the width of its line indicators.
 */
package com.lanlatra.basic.util

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/** 让指示器跟随 ViewPager 的滑动与选中 */
fun MagicIndicator.bind(viewPager: ViewPager) {
    // Only scroll and selection events are forwarded; scroll-state changes are not.
    viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@bind.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            this@bind.onPageSelected(position)
        }
    })
}

/** 指示线宽度（px），0 保持导航器自己的宽度 */
fun MagicIndicator.setIndicatorWidth(width: Int) {
    if (width <= 0) return
    // Walks breadth-first from the indicator itself. Every LinePagerIndicator already in its view
    // tree gets the width, however deeply it is nested.
    val views = ArrayDeque<View>(listOf(this))
    while (views.isNotEmpty()) {
        when (val view = views.removeFirst()) {
            is LinePagerIndicator -> view.setLineWidth(width.toFloat())
            is ViewGroup -> for (i in 0 until view.childCount) views.addLast(view.getChildAt(i))
        }
    }
}
