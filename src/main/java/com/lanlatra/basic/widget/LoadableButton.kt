/*
 * A text button that showLoading disables and draws at half opacity, and that hideLoading returns
 * to full opacity and sets enabled, whatever its enabled state was before.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 可显示加载中状态的按钮：加载中不可点击并变淡。
 */
open class LoadableButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    var isLoading = false
        private set

    fun showLoading() {
        isLoading = true
        isEnabled = false
        alpha = 0.5f
    }

    fun hideLoading() {
        isLoading = false
        isEnabled = true
        alpha = 1f
    }
}
