/*
 * Starts an episode: playerPos takes the given position, while playback and list selection use the
 * target value read at invoke time, so the two may differ.
 */
package com.lanlatra.video.modules.room.activity

import kotlin.jvm.internal.Ref

/**
 * 开启播放
 */
internal class PlaybackStartAction(
  private val activity: PlayerRoomDetailActivity,
  private val position: Int,
  private val target: Ref.IntRef,
  private val autoPlay: Boolean
) : () -> Unit {
  override fun invoke() {
    activity.playerControl.playerPos = position
    activity.playerControl.playEpisodeAt(target.element, autoPlay)
    activity.episodeAdapter?.setSelectedPosition(target.element)
  }
}
