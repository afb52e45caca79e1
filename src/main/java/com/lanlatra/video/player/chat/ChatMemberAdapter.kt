/*
 * Shows chat room members as avatar rows, marks one member by showing the tv_master view, and
 * opens a member dialog on tap. The marked id lives in selectedMemberId and is changed only
 * through setSelectedMember. removeMember drops a member by its id string. Both of these redraw
 * the whole list.
 */
package com.lanlatra.video.player.chat

import android.graphics.drawable.Drawable
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.dialog.DialogUtils
import com.bumptech.glide.RequestBuilder
import com.lanlatra.video.modules.room.bean.VideoChatMember
import com.lanlatra.video.modules.room.dialog.ChatMemberDialog
import com.lanlatra.video.modules_player.R

class ChatMemberAdapter : BaseRecyclerViewAdapter<VideoChatMember>() {

    /**
     * -1 means no member is marked until setSelectedMember is called; it matches no row unless a
     * member really has id -1.
     */
    private var selectedMemberId = -1

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_video_chat_room_member
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: VideoChatMember) {
        // Both branches set visibility, so a recycled row never keeps the marker from an earlier
        // member.
        if (selectedMemberId == item.id) {
            holder.setVisibility(R.id.tv_master, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.tv_master, View.GONE)
        }
        holder.loadImage(R.id.iv_avatar, item.avatar, AvatarPlaceholder)
        holder.itemView.setOnClickListener {
            onMemberClicked(item, it)
        }
    }

    fun removeMember(memberId: String) {
        // The incoming id is a string, so each item's Int id is turned into text to compare. Only
        // the first match is removed, and an unknown id changes nothing.
        val member = items.firstOrNull {
            memberId == it.id.toString()
        }
        if (member != null) {
            removeItem(member)
            notifyDataSetChanged()
        }
    }

    fun setSelectedMember(memberId: Int) {
        // Setting the same id again skips the full redraw.
        if (selectedMemberId != memberId) {
            selectedMemberId = memberId
            notifyDataSetChanged()
        }
    }

    private fun onMemberClicked(member: VideoChatMember, view: View) {
        // The lambda given to the dialog opens the personal page route, passing this member's id
        // as user_id.
        val dialog = ChatMemberDialog(context, member.id) {
            ARouter.getInstance().build("/user/personal_page")
                .withInt("user_id", member.id)
                .navigation()
        }
        DialogUtils.show(dialog)
    }

    /**
     * A single stateless Glide option that crops the avatar to fill and shows the default head
     * image while loading.
     */
    private object AvatarPlaceholder : (RequestBuilder<Drawable>) -> RequestBuilder<*> {
        override fun invoke(loadImage: RequestBuilder<Drawable>): RequestBuilder<*> {
            loadImage.centerCrop()
            return loadImage.placeholder(R.drawable.ic_default_head_img)
        }
    }
}
