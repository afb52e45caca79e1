/*
 * Short toasts with text, a string resource or a custom layout, always built on the application
 * context.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

/** 短提示 */
fun Context.showToast(text: CharSequence?) {
    Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
}

fun Context.showToast(@StringRes resId: Int) {
    showToast(getString(resId))
}

/** 以自定义布局显示提示 */
fun Context.showLayoutToast(@LayoutRes layoutId: Int, gravity: Int = Gravity.BOTTOM) {
    val toast = Toast(applicationContext)
    // Inflated from this context, so the layout uses the caller's theme, while the toast itself
    // uses the application context.
    toast.view = LayoutInflater.from(this).inflate(layoutId, null)
    toast.duration = Toast.LENGTH_SHORT
    toast.setGravity(gravity, 0, 0)
    toast.show()
}
