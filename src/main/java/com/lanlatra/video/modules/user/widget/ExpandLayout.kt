/*
 * Builds a vertical layout in code, made of a text view and a toggle label. Setting text resets
 * the view to collapsed, and after the next layout pass updateToggle reads the text layout to
 * decide whether the toggle is needed. Tapping the toggle switches maxLines between collapsedLines
 * and unlimited.
 */
package com.lanlatra.video.modules.user.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 可展开的文字：收起时最多显示 [collapsedLines] 行，超出时显示“展开”，点它在展开与收起之间切换。
 * 整体的点击仍交给 setOnClickListener 设置的监听。
 */
class ExpandLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val collapsedLines = 2
    private val textView = TextView(context).apply {
        maxLines = collapsedLines
        ellipsize = TextUtils.TruncateAt.END
    }
    private val toggleView = TextView(context).apply {
        text = "展开"
        visibility = GONE
        gravity = Gravity.END
    }
    private var expanded = false

    var text: CharSequence
        get() = textView.text
        set(value) {
            textView.text = value
            expanded = false
            textView.maxLines = collapsedLines
            // Posted so that the text layout exists first; before layout, textView.layout is null
            // and updateToggle returns without changing the toggle.
            textView.post { updateToggle() }
        }

    init {
        orientation = VERTICAL
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(toggleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        toggleView.setOnClickListener {
            expanded = !expanded
            textView.maxLines = if (expanded) Int.MAX_VALUE else collapsedLines
            toggleView.text = if (expanded) "收起" else "展开"
        }
    }

    private fun updateToggle() {
        val layout = textView.layout ?: return
        // With maxLines at 2, the layout may report only 2 lines even for longer text, so an
        // ellipsis on the last line also counts as overflow.
        val overflow = layout.lineCount > collapsedLines ||
                (layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0)
        toggleView.visibility = if (overflow || expanded) VISIBLE else GONE
    }
}
