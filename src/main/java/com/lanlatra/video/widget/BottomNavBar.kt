/*
 * Horizontal bar of equally weighted Item views. addItem only collects items; commit places them
 * in the layout and binds their clicks. The bar keeps the selected index and pushes it into each
 * Item through isSelected, which swaps the icon and the title colour. A tap runs the item's own
 * tab listener first, then asks the selection listener, which can veto the switch by returning
 * false.
 */
package com.lanlatra.video.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 底部导航栏：addItem 添加各项后 commit，点击时先回调该项的点击监听，再切换选中项。
 */
class BottomNavBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val items = ArrayList<Item>()
    private var selected = -1
    private var onSelectedChanged: ((Int) -> Boolean)? = null

    init {
        orientation = HORIZONTAL
    }

    /**
     * Tab view with a 24dp icon above an 11sp title in a centered column, and a badge pinned to
     * the top-end corner that stays hidden until setBadge gets a count.
     */
    class Item(context: Context) : FrameLayout(context) {
        private val icon = ImageView(context)
        private val title = TextView(context)
        private val badge = TextView(context)
        private var normalIcon = 0
        private var selectedIcon = 0
        /**
         * Internal so that the bar's click handler in commit can run it before changing the
         * selection.
         */
        internal var onTabClick: ((View) -> Unit)? = null

        init {
            val column = LinearLayout(context)
            column.orientation = VERTICAL
            column.gravity = Gravity.CENTER
            val size = dp(24f)
            column.addView(icon, LinearLayout.LayoutParams(size, size))
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            column.addView(title)
            addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            badge.setTextColor(0xFFFFFFFF.toInt())
            badge.setBackgroundColor(0xFFE53935.toInt())
            badge.visibility = View.GONE
            addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }

        /**
         * Truncates toward zero. For example, 24dp at density 2.75 gives 66 px.
         */
        private fun dp(value: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

        fun setTitle(@StringRes res: Int) {
            title.setText(res)
        }

        /**
         * Shows the normal icon at once. An item that is already selected keeps showing it until
         * setSelected runs again.
         */
        fun setIcons(@DrawableRes normal: Int, @DrawableRes selected: Int) {
            normalIcon = normal
            selectedIcon = selected
            icon.setImageResource(normal)
        }

        fun setOnTabClickListener(listener: (View) -> Unit) {
            onTabClick = listener
        }

        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            icon.setImageResource(if (selected) selectedIcon else normalIcon)
            title.setTextColor(if (selected) 0xFFFF4081.toInt() else 0xFF757575.toInt())
        }

        /**
         * null hides the badge. Any number, including 0, shows it as text; for example, 0 shows
         * "0".
         */
        internal fun setBadge(count: Int?) {
            badge.visibility = if (count == null) View.GONE else View.VISIBLE
            badge.text = count?.toString()
        }
    }

    fun addItem(item: Item) {
        items.add(item)
    }

    /** 把已添加的各项放进导航栏 */
    fun commit() {
        // Clearing first makes commit repeatable: each run rebuilds the bar from items without
        // duplicating views. Items added after the last commit stay off screen until the next one.
        removeAllViews()
        items.forEachIndexed { index, item ->
            item.setOnClickListener { view ->
                item.onTabClick?.invoke(view)
                // A missing listener counts as approval, since null != false. Tapping the current
                // tab still runs onTabClick but skips both the listener and setSelected.
                if (index != selected && onSelectedChanged?.invoke(index) != false) setSelected(index)
            }
            item.isSelected = index == selected
            // Width 0 with weight 1 gives every item an equal share of the bar's width.
            addView(item, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun removeAllItems() {
        items.clear()
        removeAllViews()
        // Resetting to -1 leaves no item selected after the next commit until setSelected is
        // called.
        selected = -1
    }

    /**
     * Does not call onSelectedChanged, so changes made in code are never vetoed. An index outside
     * the items deselects every item.
     */
    fun setSelected(index: Int) {
        selected = index
        items.forEachIndexed { i, item -> item.isSelected = i == index }
    }

    fun setOnSelectedChangedListener(listener: (Int) -> Boolean) {
        onSelectedChanged = listener
    }

    /**
     * Out-of-range indices are ignored through getOrNull.
     */
    fun showBadge(index: Int, count: Int) {
        items.getOrNull(index)?.setBadge(count)
    }

    fun hideBadge(index: Int) {
        items.getOrNull(index)?.setBadge(null)
    }
}
