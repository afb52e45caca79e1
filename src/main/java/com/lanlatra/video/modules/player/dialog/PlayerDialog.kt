/*
 * Sets up a title-less, transparent window pinned to the end edge at full height, and subclasses
 * add their own content. requestWindowFeature has to run before content is set, so it stays at the
 * start of init.
 */
package com.lanlatra.video.modules.player.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window

/** 播放器上的浮层对话框：无标题、透明背景、靠右铺满高度（全屏播放时使用） */
open class PlayerDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.END)
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
