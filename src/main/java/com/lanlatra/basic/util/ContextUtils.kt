/*
 * Wraps a context in a theme chosen by an attribute of its current theme.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.appcompat.view.ContextThemeWrapper

object ContextUtils {
    /** 用主题属性 attr 指向的样式包装 context，属性未定义时原样返回 */
    @JvmStatic
    fun getThemeContext(context: Context, @AttrRes attr: Int): Context {
        val value = TypedValue()
        // resourceId is 0 when the attribute resolves to a plain value rather than a style
        // reference.
        if (!context.theme.resolveAttribute(attr, value, true) || value.resourceId == 0) return context
        return ContextThemeWrapper(context, value.resourceId)
    }
}
