/*
 * Shows the room chat over the video, mirroring the messages held by PlayerRoomDetailActivity's
 * chat adapter and sending typed text back to it through a landscape edit dialog. The list is
 * copied in full at creation and by refreshMessages, while addMessage appends one message; each
 * keeps the newest message in view.
 */
package com.lanlatra.video.modules.room.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.dialog.DialogUtils
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.video.modules.player.dialog.PlayerDialog
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.player.chat.ChatMessageAdapter
import com.lanlatra.video.modules_player.R

class ChatVideoDialog(context: Context):PlayerDialog(context),View.OnClickListener {
    init {
        setContentView(R.layout.dialog_player_room_chat_videoview)
    }

    private val chatList: RecyclerView = findViewById(R.id.rv_chat_hor)
    private val inputView: TextView = findViewById(R.id.tv_input)
    private val emojiView: ImageView = findViewById(R.id.iv_emoji)
    private val chatAdapter = ChatMessageAdapter()
    private val editDialog = PlayerRoomChatLandEditDialog(context)

    init {
        chatList.adapter = chatAdapter
        inputView.setOnClickListener(this)
        emojiView.setOnClickListener(this)
        // Empty or missing history is skipped, which also avoids scrolling to position -1.
        val items = getActivity()?.chatAdapter?.items
        if (!items.isNullOrEmpty()) {
            chatAdapter.setItems(items)
            chatList.scrollToPosition(chatAdapter.itemCount - 1)
        }

        // Sent text goes to the activity and is dropped if the host is not a
        // PlayerRoomDetailActivity.
        editDialog.textSendListener = {
            getActivity()?.sendMessage(it)
        }
    }

    /**
     * Returns null when the context's activity is of another type, so every caller uses safe
     * calls.
     */
    private fun getActivity(): PlayerRoomDetailActivity? {
        return ActivityUtils.getActivityByContext(context, Activity::class.java) as? PlayerRoomDetailActivity
    }

    /**
     * 刷入全量
     */
    fun refreshMessages() {
        val items = getActivity()?.chatAdapter?.items
        if (!items.isNullOrEmpty()) {
            chatAdapter.setItems(items)
            chatList.scrollToPosition(chatAdapter.itemCount - 1)
        }
    }

    /**
     * 增量加入
     */
    fun addMessage(message: VideoChatMessage) {
        chatAdapter.addItem(message)
        chatList.scrollToPosition(chatAdapter.itemCount - 1)
    }

    override fun onClick(v: View) {
        // tv_input calls closePanel and iv_emoji calls openPanel on the edit dialog, each only
        // when no PlayerRoomChatLandEditDialog is already showing.
        when(v.id) {
            R.id.tv_input -> {
                if (!DialogUtils.isShowing(PlayerRoomChatLandEditDialog::class.java)) {
                    editDialog.closePanel()
                }

            }
            R.id.iv_emoji -> {
                if (!DialogUtils.isShowing(PlayerRoomChatLandEditDialog::class.java)) {
                    editDialog.openPanel()
                }
            }
        }
    }
}
