package com.lanlatra.basic.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lanlatra.basic.R

/**
 * 通用提示弹窗：可选的头部文字、标题、可选的内容，以及确定/取消两个按钮。
 * 文字设为 null 的部分隐藏；按钮的点击监听设为 null 时隐藏该按钮，未设置监听时点击只关闭弹窗。
 */
open class CommonDialog(context: Context) : BaseDialog(context) {
    private val headerView: TextView
    private val titleView: TextView
    private val contentView: TextView
    private val negativeView: TextView
    private val positiveView: TextView

    init {
        setContentView(R.layout.dialog_common)
        headerView = findViewById(R.id.tv_dialog_header)
        titleView = findViewById(R.id.tv_dialog_title)
        contentView = findViewById(R.id.tv_dialog_content)
        negativeView = findViewById(R.id.tv_dialog_negative)
        positiveView = findViewById(R.id.tv_dialog_positive)
        negativeView.setOnClickListener { dismiss() }
        positiveView.setOnClickListener { dismiss() }
    }

    fun setHeaderText(text: CharSequence?) {
        headerView.setTextOrHide(text)
    }

    override fun setTitle(title: CharSequence?) {
        titleView.setTextOrHide(title)
    }

    override fun setTitle(titleId: Int) {
        setTitle(context.getText(titleId))
    }

    fun setContent(content: CharSequence?) {
        contentView.setTextOrHide(content)
    }

    fun setPositiveText(text: CharSequence?) {
        positiveView.setTextOrHide(text)
    }

    fun setNegativeText(text: CharSequence?) {
        negativeView.setTextOrHide(text)
    }

    fun setOnPositiveClickListener(listener: View.OnClickListener?) {
        positiveView.setListenerOrHide(listener)
    }

    fun setOnNegativeClickListener(listener: View.OnClickListener?) {
        negativeView.setListenerOrHide(listener)
    }

    private fun TextView.setTextOrHide(value: CharSequence?) {
        text = value
        visibility = if (value == null) View.GONE else View.VISIBLE
    }

    private fun TextView.setListenerOrHide(listener: View.OnClickListener?) {
        setOnClickListener(listener)
        visibility = if (listener == null) View.GONE else View.VISIBLE
    }
}
