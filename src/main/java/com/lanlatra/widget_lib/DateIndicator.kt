/*
 * Horizontal strip with one TextView cell per day of the displayed month. rebuild recreates the
 * cells whenever the year or month changes, and select restyles them. The 0-based selected index
 * is the only state shared with a bound ViewPager: page changes call select, and cell taps set the
 * pager's current item, which comes back through the page listener. saveState and restoreState
 * carry the year, month and selection through a Bundle.
 */
package com.lanlatra.widget_lib

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.util.Calendar

/**
 * 日期指示器：所显示月份的每一天一格（星期 + 日期），横向排列，选中的一天高亮。
 * 月份从 0 开始；绑定 ViewPager 后第 i 页对应第 i + 1 天。
 */
class DateIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private val container = LinearLayout(context)

    /** 今天所在的年 */
    val currentYear: Int

    /** 今天所在的月 */
    val currentMonth: Int

    /**
     * Today's day of the month, counted from 1; it is turned into a 0-based index wherever it is
     * selected.
     */
    private val today: Int

    /** 显示的年 */
    var year: Int
        private set

    /** 显示的月 */
    var month: Int
        private set

    /** 选中的一天，从 0 开始 */
    var selected = 0
        private set

    private var viewPager: ViewPager? = null

    /** 显示的月有多少天 */
    val maxDayOfMonth: Int
        get() = monthCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)

    init {
        isHorizontalScrollBarEnabled = false
        addView(container, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        val now = Calendar.getInstance()
        currentYear = now.get(Calendar.YEAR)
        currentMonth = now.get(Calendar.MONTH)
        today = now.get(Calendar.DAY_OF_MONTH)
        year = currentYear
        month = currentMonth
        selected = today - 1
        rebuild()
    }

    /**
     * 显示某年某月：本月选中今天，其他月份选中 1 号
     */
    fun setCurrent(year: Int, month: Int) {
        this.year = year
        this.month = month
        selected = if (year == currentYear && month == currentMonth) today - 1 else 0
        rebuild()
    }

    /**
     * 翻页时选中对应的一天，点击某一天时翻到对应的页
     */
    fun bindViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                select(position)
            }
        })
        // Moves the pager to the already selected day without animation, so page i and cell i
        // agree from the start.
        viewPager.setCurrentItem(selected, false)
    }

    fun saveState(): Parcelable = Bundle().apply {
        putInt("year", year)
        putInt("month", month)
        putInt("selected", selected)
    }

    fun restoreState(state: Parcelable?) {
        val bundle = state as? Bundle ?: return
        year = bundle.getInt("year", currentYear)
        month = bundle.getInt("month", currentMonth)
        // A missing key gives 0, the first day; rebuild clamps an index that is too large for the
        // restored month.
        selected = bundle.getInt("selected")
        rebuild()
    }

    /**
     * clear() zeroes the other fields, so only the year, the 0-based month and day 1 are set. For
     * example, month 1 of a leap year gives 29 days.
     */
    private fun monthCalendar(): Calendar = Calendar.getInstance().apply {
        clear()
        set(year, month, 1)
    }

    private fun rebuild() {
        container.removeAllViews()
        val calendar = monthCalendar()
        val width = dp(48f)
        for (i in 0 until maxDayOfMonth) {
            calendar.set(Calendar.DAY_OF_MONTH, i + 1)
            val cell = TextView(context).apply {
                gravity = Gravity.CENTER
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 indexes WEEKS
                // from 周日.
                text = "${WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1]}\n${i + 1}"
                // Without a bound ViewPager the tap does nothing; with one, the selection follows
                // through onPageSelected.
                setOnClickListener { viewPager?.currentItem = i }
            }
            container.addView(cell, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        // Clamps the index. For example, a saved index of 30 in a 30-day month becomes 29.
        select(selected.coerceIn(0, maxDayOfMonth - 1))
    }

    private fun select(index: Int) {
        selected = index
        for (i in 0 until container.childCount) {
            val cell = container.getChildAt(i) as TextView
            cell.isSelected = i == index
            cell.setTextColor(if (i == index) Color.WHITE else Color.DKGRAY)
            cell.setBackgroundColor(if (i == index) SELECTED_COLOR else Color.TRANSPARENT)
        }
        // Posted so that the cells and the strip itself have been laid out; it centers the
        // selected cell. For example, with 144 px cells in a 1080 px strip, index 9 scrolls to
        // 1296 - 468 = 828.
        post { container.getChildAt(selected)?.let { smoothScrollTo(it.left - (width - it.width) / 2, 0) } }
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    private companion object {
        val WEEKS = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        val SELECTED_COLOR = 0xFFFF5A5F.toInt()
    }
}
