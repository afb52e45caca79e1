/*
 * show calls super first so the window exists before the field takes focus and the keyboard opens.
 * Subclasses with no field return null and get a plain show.
 */
package com.lanlatra.video.filmlist

import android.content.Context
import android.view.View
import android.widget.EditText
import com.lanlatra.basic.dialog.BaseDialog
import com.lanlatra.basic.util.KeyboardUtil

/**
 * 带输入框的弹窗：显示时弹出 etContentView 的软键盘，hideKeyboard 收起。
 */
abstract class BaseInputDialog(context: Context) : BaseDialog(context) {
    /** 键盘弹出时需要露出的视图，没有时为 null */
    abstract val anchorView: View?

    abstract val etContentView: EditText?

    override fun show() {
        super.show()
        etContentView?.let {
            it.requestFocus()
            KeyboardUtil.showSoftInput(it)
        }
    }

    fun hideKeyboard() {
        // Does nothing when etContentView is null.
        etContentView?.let { KeyboardUtil.hideSoftInput(it) }
    }
}
