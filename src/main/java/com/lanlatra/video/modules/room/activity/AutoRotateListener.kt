/*
 * Maps sensor angles to a screen orientation and applies a change to the player activity after 200
 * ms, storing the delayed request in the activity's pendingRunnable.
 */
package com.lanlatra.video.modules.room.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.hardware.SensorManager
import android.view.OrientationEventListener

internal class AutoRotateListener(
  private val activity: PlayerRoomDetailActivity,
  context: Context
) :
  OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

  override fun onOrientationChanged(orientation: Int) {
    val orientationDirection: Int?
    // 判断是正向还是反向
    orientationDirection = when {
      // 正向
      orientation in 250..290 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
      // 反向
      orientation in 70..110 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
      // Both upright and upside-down angles map to portrait: 270 gives landscape, 90 reverse
      // landscape, 180 portrait, and 45 null.
      orientation >= 340 || orientation in 0..20 || orientation in 160..200 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      else -> null
    }
    // 延时设置方向，并且只保留一个待执行的回调
    if (activity.pendingOrientation != null) {
      // A negative angle means the orientation is unknown, so only the pending task runs.
      if (orientationDirection == null && orientation < 0) {
        activity.runPendingTask()
      } else if (orientationDirection != null && orientationDirection != activity.pendingOrientation) {
        activity.pendingOrientation = orientationDirection
        activity.runPendingTask()
        activity.postDelayed(Runnable {
          activity.requestedOrientation = orientationDirection
          activity.pendingRunnable = null
        }.also {
          activity.pendingRunnable = it
        }, 200)
      }
    } else {
      // The first reading only seeds pendingOrientation; nothing is posted until a later reading
      // differs from it.
      activity.pendingOrientation = orientationDirection ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
  }
}
