/*
 * Looks the resource up through ContextCompat against this view's context and applies the
 * resulting color int.
 */
package ui.ext.view

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** 用颜色资源设置文字颜色 */
fun TextView.setTextColorRes(@ColorRes id: Int) {
    setTextColor(ContextCompat.getColor(context, id))
}
