/*
 * Shows or hides the soft keyboard for a view through InputMethodManager. When the view has no
 * window yet, showing waits until the view is attached.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    /** 让 view 获得焦点并弹出软键盘；view 尚未显示时等它显示后再弹出 */
    @JvmStatic
    fun showSoftInput(view: View) {
        view.requestFocus()
        if (view.isAttachedToWindow) {
            // Posted so the request runs after the focus change has been handled.
            view.post { imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) }
        } else {
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The listener removes itself, so the keyboard is requested on the first
                    // attach only. Focus is requested again because the view now has a window.
                    v.removeOnAttachStateChangeListener(this)
                    v.requestFocus()
                    v.post { imm(v).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT) }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    @JvmStatic
    fun hideSoftInput(view: View) {
        imm(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun imm(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
