/*
 * Turns off stored playback progress: nothing is saved and every lookup returns -1.
 */
package com.lanlatra.video.modules.room.activity

import com.dueeeke.videoplayer.player.ProgressManager

internal class NoProgressManager : ProgressManager() {
  override fun saveProgress(url: String?, tag: Any?, progress: Long) {}

  override fun getSavedProgress(url: String?, tag: Any?): Long {
    return -1
  }
}
