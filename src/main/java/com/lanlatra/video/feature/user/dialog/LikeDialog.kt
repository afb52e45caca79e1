/*
 * Dialog with a title line and one confirm button. The button runs the negative listener if one is
 * set and otherwise dismisses, because invoke returns Unit and never reaches the elvis branch. A
 * listener that wants the dialog closed must therefore dismiss it itself.
 */
package com.lanlatra.video.feature.user.dialog

import android.content.Context
import android.widget.TextView
import com.lanlatra.basic.dialog.BaseDialog
import com.lanlatra.video.modules_user.R

/**
 * 他人主页点“获赞”时的提示：标题写共获得多少个赞，一个“知道了”按钮。
 */
class LikeDialog(context: Context) : BaseDialog(context) {
    private val titleView: TextView
    private var negativeListener: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_personal_like)
        titleView = findViewById(R.id.tv_like_title)
        setOnClickListener(R.id.tv_like_confirm) {
            negativeListener?.invoke() ?: dismiss()
        }
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's own title view instead of the window
     * title.
     */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setNegativeListener(listener: () -> Unit) {
        negativeListener = listener
    }
}
