/*
 * Handles taps on the chat keyboard's send and episode-list buttons, passing messages to the room
 * activity and opening its episode panel.
 */
package com.lanlatra.video.modules.room.activity

import android.view.View
import android.view.animation.AnimationUtils
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.modules.room.widget.ChatKeyBoard
import com.lanlatra.video.modules_player.R

/**
 * 处理发送消息和选集按钮的点击
 */
internal class ChatSendClickListener(
  private val board: ChatKeyBoard,
  private val activity: PlayerRoomDetailActivity,
) :
  ((View) -> Unit) {
  override fun invoke(view: View) = with(board) {
    if (view.id == R.id.tv_send) {
      val content = getInputContent()
      // The input is cleared before the emptiness check, so an empty send still resets the field
      // but sends nothing.
      clearInput()
      if (content.isNotEmpty()) {
        activity.sendMessage(content)
      }

    } else if (view.id == R.id.iv_anthology) {
      // Only the room owner may open the episode list; others get a toast, and the owner sees
      // nothing until videoDetail is loaded.
      if (activity.getRoomOwnerId() != User.getInstance().id) {
        context.showToast(R.string.player_room_anthology)
      } else if (activity.videoDetail != null) {
        activity.getAnthologyLayout().visibility = View.VISIBLE
        activity.getAnthologyLayout().startAnimation(
          AnimationUtils.loadAnimation(
            context,
            R.anim.anim_enter_up
          )
        )
      }
    }
  }
}
