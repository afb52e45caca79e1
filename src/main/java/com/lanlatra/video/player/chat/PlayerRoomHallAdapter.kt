/*
 * Lists rooms with cover, host avatar, title, host nickname, online count and a private badge.
 * Tapping a room either opens it directly or first asks for a password. privateStatus chooses the
 * branch: value 1 hides the badge and navigates with no password, and any other value shows the
 * badge and opens the password dialog. Navigation goes through ARouter to the room detail route
 * with request code 100, so the result returns to the activity found from the adapter's context.
 */
package com.lanlatra.video.player.chat

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.video.modules.room.bean.PlayerRoomHallBean
import com.lanlatra.video.modules.room.dialog.PasswordDialog
import com.lanlatra.video.modules_player.R

class PlayerRoomHallAdapter : BaseRecyclerViewAdapter<PlayerRoomHallBean>() {
    override fun getItemLayoutId(viewType: Int): Int = R.layout.item_player_room_hall
    override fun onBindItem(holder: BaseViewHolder, position: Int, item: PlayerRoomHallBean) {
        holder.loadImage(R.id.iv_cover, item.vodPic) {
            centerCrop().placeholder(context.placeholderDrawable())
        }
        holder.loadImage(R.id.iv_head_img, item.hostAvatar, HeadImageLoader)
        holder.setText(R.id.tv_title, item.vodName)
        holder.setText(R.id.tv_nickname, item.hostNickName)
        // Shows the count followed by the 人 suffix, so 25 displays as 25人.
        holder.setText(R.id.tv_online_num, item.peopleCount.toString() + "人")
        holder.getView<ImageView>(R.id.iv_anim).let {
            Glide.with(it).asGif().load(R.drawable.ic_player_room_anim).into(it)
        }
        holder.setVisibility(R.id.tv_private, if (item.privateStatus == 1) View.GONE else View.VISIBLE)
        holder.setOnClickListener(RoomItemClickListener(item, this))
    }

    private class RoomItemClickListener(val item: PlayerRoomHallBean, val adapter: PlayerRoomHallAdapter) :
        (View) -> Unit {
        override fun invoke(view: View) {
            if (item.privateStatus == 1) {
                adapter.navigateToRoom(item.roomId, null)
            } else {
                adapter.showPasswordDialog(item.roomId)
            }
        }
    }

    /**
     * A single stateless object shared by every bind. It applies circle crop and the default head
     * placeholder to avatar loads.
     */
    private object HeadImageLoader : (RequestBuilder<Drawable>) -> RequestBuilder<*> {
        override fun invoke(loadImage: RequestBuilder<Drawable>): RequestBuilder<*> {
            return loadImage.circleCrop().placeholder(R.drawable.ic_default_head_img)
        }
    }

    private fun navigateToRoom(roomId: String, password: String?) {
        ARouter.getInstance().build("/player/room_detail")
            .withString("player_video_room_id", roomId)
            .withString("player_video_private_room_possword", password)
            .navigation(ActivityUtils.getActivityByContext(context, Activity::class.java), 100)
    }

    /**
     * Only a 4-character input is accepted. "123" keeps the dialog open with an error, while
     * "1234" navigates with that password and then dismisses the dialog.
     */
    private fun showPasswordDialog(roomId: String) {
        val dialog = PasswordDialog(context)
        dialog.setDialogTitle("输入密码进入私密放映厅")
        dialog.setCancelClickListener { dialog.dismiss() }
        dialog.setConfirmClickListener {
            val content = dialog.getInputContent()
            if (content.length == 4) {
                navigateToRoom(roomId, content)
                dialog.dismiss()
            } else {
                dialog.setCodeState(true, "请输入4位密码")
            }
        }
        dialog.show()
    }
}
