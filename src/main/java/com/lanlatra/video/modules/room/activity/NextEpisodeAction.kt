/*
 * Advances the episode index for every user, but only the room master plays it and reports the
 * selection.
 */
package com.lanlatra.video.modules.room.activity

/**
 * 直接播放下一集
 */
internal class NextEpisodeAction(private val activity: PlayerRoomDetailActivity) : () -> Unit {
  override fun invoke() = with(activity) {
    playerControl.playerPos++

    if (isRoomMaster()) {
      playerControl.playEpisodeAt(playerControl.playerPos)
      onEpisodeSelected(playerControl.playerPos)
    }
  }
}
