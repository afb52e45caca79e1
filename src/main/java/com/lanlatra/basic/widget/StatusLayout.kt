/*
 * A frame layout that shows either its content children or one of the loading, empty and error
 * views. Each status view is inflated on first use, stored in statusViews under its status index
 * and appended as a child, so it draws above the content. switchTo sets every child's visibility
 * and, only when the status really changes, records it, fades the shown view in and notifies the
 * listener.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.lanlatra.basic.R

/**
 * 内容、加载、空、错误四种状态的切换容器。内容是它原有的子视图，状态视图用到时才加载。
 */
class StatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * 当前状态：STATUS_CONTENT、STATUS_LOADING、STATUS_EMPTY 或 STATUS_ERROR
     */
    var status = STATUS_CONTENT
        private set

    /**
     * Indexed by status constant; slot 0 stays null because the content state never inflates a
     * view.
     */
    private val statusViews = arrayOfNulls<View>(4)

    private var animable = true

    private var retryListener: ((View) -> Unit)? = null

    private var statusChangedListener: ((Int) -> Unit)? = null

    fun showContent() = switchTo(STATUS_CONTENT)

    fun showLoading() = switchTo(STATUS_LOADING)

    fun showEmpty() = switchTo(STATUS_EMPTY)

    /**
     * @param why 是文字时作为错误提示显示
     */
    @JvmOverloads
    fun showError(why: Any? = null) {
        // Inflating before the switch lets the text be set; a why that is not a CharSequence, null
        // included, falls back to the default error string.
        val view = statusView(STATUS_ERROR)
        view.findViewById<TextView>(R.id.status_text).text =
            why as? CharSequence ?: context.getString(R.string.status_error)
        switchTo(STATUS_ERROR)
    }

    /**
     * 切换状态时是否淡入
     */
    fun setAnimable(animable: Boolean) {
        this.animable = animable
    }

    /**
     * 点击错误视图时回调
     */
    fun setRetryOnClickListener(listener: (View) -> Unit) {
        retryListener = listener
    }

    fun setOnStatusChangedListener(listener: (Int) -> Unit) {
        statusChangedListener = listener
    }

    private fun statusView(status: Int): View = statusViews[status] ?: LayoutInflater.from(context)
        .inflate(LAYOUTS[status], this, false).also {
            if (status == STATUS_ERROR) {
                // The listener field is read at click time, so a retry listener set after the
                // error view exists still takes effect.
                it.setOnClickListener { v -> retryListener?.invoke(v) }
            }
            statusViews[status] = it
            addView(it)
        }

    private fun switchTo(newStatus: Int) {
        if (newStatus != STATUS_CONTENT) {
            statusView(newStatus)
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val index = statusViews.indexOf(child)
            // 内容视图只在内容状态显示，状态视图只显示当前的那个
            val visible = if (index < 0) newStatus == STATUS_CONTENT else index == newStatus
            child.visibility = if (visible) View.VISIBLE else View.GONE
        }
        // Visibility is refreshed even for a repeated status, which covers children added since
        // the last switch; the fade and the callback run only on a real change.
        if (newStatus == status) return
        status = newStatus
        if (animable) {
            val shown = statusViews[newStatus]
            if (shown != null) {
                shown.alpha = 0f
                shown.animate().alpha(1f).setDuration(ANIM_DURATION).start()
            }
        }
        statusChangedListener?.invoke(newStatus)
    }

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_LOADING = 1
        const val STATUS_EMPTY = 2
        const val STATUS_ERROR = 3

        private const val ANIM_DURATION = 200L

        private val LAYOUTS = intArrayOf(0, R.layout.status_loading, R.layout.status_empty, R.layout.status_error)

        /**
         * 用 StatusLayout 替换 content 在父布局中的位置（沿用它的 LayoutParams），content 成为其内容
         */
        @JvmStatic
        fun createDefaultStatusLayout(content: View): StatusLayout {
            val layout = StatusLayout(content.context)
            // When content has no parent, it is only wrapped, and the caller attaches the returned
            // layout.
            val parent = content.parent as? ViewGroup
            if (parent != null) {
                val index = parent.indexOfChild(content)
                val params = content.layoutParams
                // The layout takes over content's index and original LayoutParams; content then
                // fills the layout at match-parent size.
                parent.removeViewAt(index)
                parent.addView(layout, index, params)
            }
            layout.addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            return layout
        }
    }
}
