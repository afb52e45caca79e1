/*
 * A text view that passes its context and XML attributes to applyCommonBackground during
 * construction, and otherwise behaves as AppCompatTextView.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class CommonTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        applyCommonBackground(context, attrs)
    }
}
