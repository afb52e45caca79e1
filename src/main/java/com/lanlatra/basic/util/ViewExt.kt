/*
 * Small layout tweaks on views, plus moving an EditText's cursor to the end of its text.
 */
package com.lanlatra.basic.util

import android.view.View
import android.view.ViewGroup
import android.widget.EditText

/** 设置布局高度（px） */
fun View.setLayoutHeight(height: Int) {
    // With no layout params yet, the width defaults to MATCH_PARENT. Reassigning the params makes
    // the change take effect.
    val params = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    params.height = height
    layoutParams = params
}

fun View.setPaddingTop(top: Int) {
    setPadding(paddingLeft, top, paddingRight, paddingBottom)
}

/** 从父布局中移除 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/** 光标移到文字末尾 */
fun EditText.setSelectionEnd() {
    setSelection(text?.length ?: 0)
}
