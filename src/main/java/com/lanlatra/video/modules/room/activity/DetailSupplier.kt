/*
 * Supplies the activity's video detail; calling it before videoDetail is set throws.
 */
package com.lanlatra.video.modules.room.activity

import com.lanlatra.bean2.IVideoDetail

internal class DetailSupplier(private val activity: PlayerRoomDetailActivity) : (() -> IVideoDetail) {
  override fun invoke(): IVideoDetail = activity.videoDetail!!
}
