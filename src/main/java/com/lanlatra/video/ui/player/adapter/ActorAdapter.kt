/*
 * Lists Role items in one fixed layout and binds only each role's name into tv_name; no clicks or
 * images are bound here.
 */
package com.lanlatra.video.ui.player.adapter

import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.bean2.Role
import com.lanlatra.video.modules_player.R

/**
 * 演职人员。
 */
class ActorAdapter : BaseRecyclerViewAdapter<Role>() {

    override fun getItemLayoutId(position: Int): Int = R.layout.item_video_detail_actor

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: Role) {
        holder.setText(R.id.tv_name, item.name)
    }
}
