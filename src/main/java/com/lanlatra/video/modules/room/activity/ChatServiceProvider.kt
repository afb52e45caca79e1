/*
 * Lambda that looks up the ShareActions service from ServiceLocator on each call.
 */
package com.lanlatra.video.modules.room.activity

import app.share.ShareActions
import com.lanlatra.basic.service.ServiceLocator

internal val ChatServiceProvider = { -> ServiceLocator.getService(ShareActions::class.java) }
