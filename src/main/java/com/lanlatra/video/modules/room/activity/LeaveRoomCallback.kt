/*
 * Logs whether leaving the chat room succeeded, including the numeric error code on failure, under
 * the same tag the room's player wrapper uses.
 */
package com.lanlatra.video.modules.room.activity

import android.util.Log
import io.rong.imlib.IRongCoreCallback
import io.rong.imlib.IRongCoreEnum

internal class LeaveRoomCallback : IRongCoreCallback.OperationCallback() {
  override fun onSuccess() {
    Log.d("RoomDetailActivity", "退出聊天室成功")
  }

  override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode) {
    Log.d("RoomDetailActivity", "退出聊天室失败：coreErrorCode:" + coreErrorCode.code)
  }
}
