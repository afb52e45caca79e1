/*
 * Base class for input dialogs that enables the submit button only while the edit text holds
 * non-whitespace text. Subclasses supply the two views. onCreate sets the initial button state
 * from any existing text, and a TextWatcher then re-checks the text after every edit. Both views
 * must therefore be available when onCreate runs.
 */
package com.lanlatra.video.modules.player.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.lanlatra.basic.util.KeyboardUtil

/**
 * 输入弹窗的基类：提交按钮只在输入了非空白文字时可用。
 */
abstract class BaseEditDialog(context: Context?, themeResId: Int = 0) : Dialog(context, themeResId) {

    abstract fun getEditText(): EditText

    abstract fun getSubmitButton(): View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val editText = getEditText()
        // Checked once before the watcher is attached, so prefilled text such as a restored draft
        // enables the button at once; the watcher fires only on later edits.
        updateSubmitEnabled(editText.text)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) = updateSubmitEnabled(s)
        })
    }

    /** 弹出键盘输入 */
    fun showInputPanel() {
        KeyboardUtil.showSoftInput(getEditText())
    }

    /** 输入框以外的区域（整个窗口内容） */
    val outsideView: View
        get() = window!!.decorView

    fun hideInputMethod() {
        KeyboardUtil.hideSoftInput(getEditText())
    }

    private fun updateSubmitEnabled(text: CharSequence?) {
        // isNullOrBlank treats null, empty and whitespace-only text as blank: "  " keeps the
        // button disabled and " a " enables it.
        getSubmitButton().isEnabled = !text.isNullOrBlank()
    }
}
