/*
 * LinearLayout that applies the common background after its superclass constructor has read the
 * XML attributes.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class CommonLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        applyCommonBackground(context, attrs)
    }
}
