/*
 * Sets a top margin or bottom padding on a view, keeping the other sides.
 */
package com.lanlatra.basic.util

import android.view.View
import android.view.ViewGroup

object ViewUtils {
    @JvmStatic
    fun setTopMargin(view: View, margin: Int) {
        // Views without margin layout params are left unchanged.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = margin
        view.layoutParams = params
    }

    @JvmStatic
    fun setBottomPadding(view: View, padding: Int) {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding)
    }
}
