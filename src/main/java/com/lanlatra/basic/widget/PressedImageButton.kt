/*
 * An image button that shows its pressed state through opacity alone.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/** 按下时变暗的图片按钮 */
open class PressedImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // This runs on every drawable state change, so pressing drops opacity to 0.6 and releasing
        // brings it back to 1.
        alpha = if (isPressed) 0.6f else 1f
    }
}
