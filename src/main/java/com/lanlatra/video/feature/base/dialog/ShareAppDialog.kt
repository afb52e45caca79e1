/*
 * Plain AlertDialog with a fixed message and one positive button whose only action is to dismiss.
 */
package com.lanlatra.video.feature.base.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * 分享图已存入相册后的提示：打开对应应用，从相册选图分享。
 */
class ShareAppDialog(context: Context, appId: Int) : AlertDialog(context) {
    init {
        setMessage("分享图已保存到相册，请打开应用选择图片分享")
        setButton(BUTTON_POSITIVE, "知道了") { dialog, _ -> dialog.dismiss() }
    }
}
