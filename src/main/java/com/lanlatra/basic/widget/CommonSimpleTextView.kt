/*
 * SimpleTextView that defaults to the textViewStyle attribute and applies the common background
 * from its attributes.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.util.AttributeSet

open class CommonSimpleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : SimpleTextView(context, attrs, defStyleAttr) {
    init {
        applyCommonBackground(context, attrs)
    }
}
