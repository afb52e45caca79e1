/*
 * Wraps the player controls so local playback stays in sync with the room. The master's start,
 * pause and seek are broadcast to all members with the current episode index and position, other
 * members may start only while the master is playing, and replay goes through the activity's
 * playerControl.
 */
package com.lanlatra.video.modules.room.activity

import android.util.Log
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.MediaPlayerControl
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.basic.util.showToast

/**
 * 包装了播放RoomDetailActivity 用于同步播放状态
 */
internal open class RoomControlWrapper(
  private val view: VideoView<AbstractPlayer>,
  private val activity: PlayerRoomDetailActivity,
  controller: RoomGestureController,
  control: MediaPlayerControl
) : ControlWrapper(control, controller) {

  override fun start() {
    // A non-master whose isPlayingMaster flag is false is refused with a toast and paused again,
    // so viewers cannot play while the master is paused.
    if (activity.isRoomMaster() || activity.isPlayingMaster) {
      super.start()
      Log.d("RoomDetailActivity", "开始播放")
      if (activity.isRoomMaster()) {
        Log.d("RoomDetailActivity", "开始播放，是否是房主：" + activity.isRoomMaster())
        val episodeIndex = activity.playerControl.playerPos
        // Read after super.start(); with no videoView the broadcast position falls back to 0.
        val position = activity.videoView?.currentPosition ?: 0L
        activity.sendPlayerStatus("all", episodeIndex, position)
      } else {
        activity.syncProgress()
      }
    } else {
      Log.d("RoomDetailActivity", "房主正在暂停中...")
      activity.context.showToast("房主正在暂停中...")
      activity.videoView?.pause()
    }
  }

  override fun pause() {
    // Pause always takes effect locally; only the master's pause is broadcast.
    super.pause()
    Log.d("RoomDetailActivity", "暂停播放")
    if (activity.isRoomMaster()) {
      Log.d("RoomDetailActivity", "暂停播放，是否是房主：" + activity.isRoomMaster())
      val episodeIndex = activity.playerControl.playerPos
      val position = activity.videoView?.currentPosition ?: 0L
      activity.sendPlayerStatus("all", episodeIndex, position)
    }
  }

  override fun seekTo(pos: Long) {
    super.seekTo(pos)
    if (activity.isRoomMaster()) {
      val episodeIndex = activity.playerControl.playerPos
      // Broadcasts the requested target pos rather than reading currentPosition.
      activity.sendPlayerStatus("all", episodeIndex, pos)
    }
  }

  override fun setSpeed(speed: Float) {
    super.setSpeed(speed)
  }

  override fun replay(resetPosition: Boolean) {
    if (view.currentPlayState == VideoView.STATE_ERROR) {
      activity.playerControl.replayCurrent(resetPosition)
    } else {
      activity.playerControl.replayCurrent(resetPosition)
    }
  }

}
