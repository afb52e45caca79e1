/*
 * Builds the in-app update dialog and starts an APK download when its update button is pressed.
 * The dialog cannot be dismissed by touch or back, so only its cancel button closes it and then
 * calls onCancel. The optional bean becomes the download listener, and the library's notification
 * is turned off.
 */
package com.lanlatra.video.modules.index.update

import android.content.Context
import android.view.View
import app.share.DialogFactory
import com.azhon.appupdate.listener.OnDownloadListener
import com.azhon.appupdate.config.UpdateConfiguration
import com.lanlatra.video.modules_index.R
import com.lanlatra.video.widget.UpdateDialog

/**
 * 内部更新对话框
 */
class UpdateDialogFactory : DialogFactory {

    override fun createDialog(
        context: Context, isForce: Boolean,
        content: String?, url: String?,
        bean: Any?, onCancel: () -> Unit
    ): DialogFactory.DialogController {
        val dialog = UpdateDialog(context)
        dialog.isForce = isForce
        dialog.setContent(content)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val config = UpdateConfiguration()
        // A non-null bean that is not an OnDownloadListener throws ClassCastException here.
        config.setOnDownloadListener(bean as OnDownloadListener?)
        config.setShowNotification(false)
        // The clicked view is passed on but not used by startUpdate.
        dialog.setOnUpdateClick { startUpdate(context, url, config, it) }
        dialog.setOnCancelClick {
            dialog.dismiss()
            onCancel()
        }
        dialog.show()
        return dialog
    }

    private fun startUpdate(context: Context, url: String?, config: UpdateConfiguration, v: View) {
        val manager = com.azhon.appupdate.manager.DownloadManager.getInstance(context)
        // Every download is saved under the same fixed file name.
        manager.setApkName("video.apk")
        manager.setApkUrl(url)
        manager.setSmallIcon(R.mipmap.ic_launcher)
        manager.setConfiguration(config)
        manager.download()
    }
}
