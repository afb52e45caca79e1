/*
 * Runs after the screenshot has been saved and passes the app type to the ShareImageExport
 * service. When no service is registered, the share is skipped but the statistics call still
 * happens.
 */
package com.lanlatra.video.modules.player.utils

import android.content.Context

import com.lanlatra.basic.service.ServiceLocator
import app.share.ShareImageExport

internal class ShareToAppCallback(
    private val context: Context,
    private val appType: Int,
    private val owner: VideoShareCallback
) : () -> Unit {

    override fun invoke() {
        shareToApp()
    }

    private fun shareToApp() {
        ServiceLocator.getService(ShareImageExport::class.java)?.shareToApp(context, appType)
        owner.popularizeShareStatistics()
    }
}
