package com.lanlatra.basic.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import androidx.annotation.IdRes

/**
 * 弹窗基类：无标题栏，可按 id 设置控件点击。
 */
open class BaseDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    Dialog(context, themeResId) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setOnClickListener(@IdRes id: Int, listener: View.OnClickListener?) {
        findViewById<View>(id).setOnClickListener(listener)
    }
}
