/*
 * Bottom-anchored, full-width menu with a settings entry and a cancel entry.
 */
package com.lanlatra.video.feature.user.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.lanlatra.basic.dialog.BaseDialog
import com.lanlatra.video.modules_user.R

/**
 * 个人主页右上角的更多菜单，从底部弹出；点菜单项先关闭再把被点的控件交给 onItemClick，“取消”只关闭。
 */
class MultiMenuDialog(context: Context, private val onItemClick: (View) -> Unit) : BaseDialog(context) {

    init {
        setContentView(R.layout.dialog_personal_multi_menu)
        // Width matches the screen and height wraps the content, pinned to the bottom edge.
        window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setOnClickListener(R.id.tv_personal_page_setting) {
            // Dismissing first lets onItemClick open another screen or dialog without this menu
            // left on top.
            dismiss()
            onItemClick(it)
        }
        setOnClickListener(R.id.tv_personal_menu_cancel) { dismiss() }
    }
}
