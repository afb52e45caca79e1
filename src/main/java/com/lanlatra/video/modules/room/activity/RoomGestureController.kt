/*
 * Standard video controller that hides its mobile-network warning when the stored
 * not_wifi_auto_play setting is true; its gesture overrides only call the base class.
 */
package com.lanlatra.video.modules.room.activity

import android.content.Context
import android.view.MotionEvent
import com.dueeeke.videocontroller.StandardVideoController
import com.tencent.mmkv.MMKV

internal class RoomGestureController(context: Context) : StandardVideoController(context) {
  override fun showNetWarning(): Boolean {
    // decodeBool defaults to false, so the warning follows the base class until the setting is
    // stored.
    return super.showNetWarning() && !MMKV.defaultMMKV().decodeBool("not_wifi_auto_play", false)
  }

  override fun onTapUp(e: MotionEvent) {
    super.onTapUp(e)
  }

  override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
    return super.onSingleTapConfirmed(e)
  }

  override fun onLongPress(e: MotionEvent) {
    super.onLongPress(e)
  }

}
