/*
 * Lists videos that can be shown in a screening room and lets a logged-in user open the room page
 * for one. onBindItem fills the cover, title, slogan and type, then shows either the score or the
 * episode text. A tap checks login first and passes the video id to createRoom, which may ask the
 * user to confirm a points cost before navigating.
 */
package com.lanlatra.video.player.chat

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.basic.util.startLogin
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules_player.R
import common.video.text.EpisodeTextUtils

/**
 * 放映厅视频列表适配器，点击条目创建放映厅
 */
class RoomVideoAdapter : BaseRecyclerViewAdapter<PlayerRoomVideoBean>() {

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_player_room_video
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: PlayerRoomVideoBean) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_slogan, item.slogan)
        holder.loadImage(R.id.iv_cover, item.cover) {
            centerCrop()
            placeholder(context.placeholderDrawable())
        }
        holder.setText(R.id.tv_type, item.typeName)
        // A null or empty type name hides the type label.
        holder.setVisibility(R.id.tv_type, if (item.typeName.isNullOrEmpty()) View.GONE else View.VISIBLE)
        holder.setText(R.id.tv_score, item.score.toString() + "分")
        holder.setText(R.id.tv_episode, EpisodeTextUtils.getEpisodeText(item))
        // Only the exact movie type name shows the score. Every other type, including null, shows
        // the episode text instead.
        if (item.typeName == "电影") {
            holder.setVisibility(R.id.tv_score, View.VISIBLE)
            holder.setVisibility(R.id.tv_episode, View.GONE)
        } else {
            holder.setVisibility(R.id.tv_score, View.GONE)
            holder.setVisibility(R.id.tv_episode, View.VISIBLE)
        }

        holder.itemView.setOnClickListener {
            // A logged-out user is sent to login and nothing else happens, so the tap has to be
            // repeated afterwards.
            if (User.isLogin()) {
                createRoom(item.id)
            } else {
                context.startLogin()
            }
        }
    }

    private fun createRoom(id: Int) {
        val scoreList = ConfigBean.getInstance().scoreList
        // 类型 9 的积分配置为创建放映厅所需积分
        val scoreBean = scoreList.firstOrNull { it.type == 9 }
        // A missing config entry counts as a cost of 0, which skips the confirmation.
        val score: Int = scoreBean?.score ?: 0

        // With a cost such as 50, the dialog asks whether to use 50 points. Navigation happens
        // only on the positive button, and the negative button just closes the dialog.
        if (score > 0) {
            val dialog = CommonDialog(context)
            dialog.setTitle("是否使用" + score + "积分创建放映厅")
            dialog.setPositiveText("是")
            dialog.setNegativeText("否")
            dialog.setOnPositiveClickListener {//確定
                ARouter.getInstance()
                    .build("/player/room_detail")
                    .withInt("video_id", id)
                    .navigation()
                dialog.dismiss()
            }
            dialog.setOnNegativeClickListener {
                dialog.dismiss()
            }
            dialog.show()
        } else {
            // A free room goes straight to the room detail page with the same video_id extra.
            ARouter.getInstance()
                .build("/player/room_detail")
                .withInt("video_id", id)
                .navigation()
        }
    }
}
