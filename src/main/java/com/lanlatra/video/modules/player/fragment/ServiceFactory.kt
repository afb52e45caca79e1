/*
 * Provides the share dialog service from ServiceLocator and throws if none is registered.
 */
package com.lanlatra.video.modules.player.fragment

import com.lanlatra.basic.service.ServiceLocator
import app.share.ShareDialog

internal object ServiceFactory : () -> ShareDialog {
    override fun invoke(): ShareDialog {
        return ServiceLocator.getService(ShareDialog::class.java)!!
    }
}
