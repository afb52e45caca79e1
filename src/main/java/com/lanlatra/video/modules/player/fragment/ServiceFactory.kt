package com.lanlatra.video.modules.player.fragment

import com.lanlatra.basic.service.getService
import app.share.ShareDialog

/**
 * Fetches the ShareDialog service on each invoke. The lazy property calls it once.
 */
internal object ServiceFactory : () -> ShareDialog {
    override fun invoke(): ShareDialog {
        return getService(ShareDialog::class.java)
    }
}
