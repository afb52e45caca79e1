package com.lanlatra.video.player.chat

import com.lanlatra.basic.adapter.CommonRecyclerViewAdapter
import com.lanlatra.basic.adapter.CommonViewHolder
import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules_player.R

class QuickSearchAdapter : CommonRecyclerViewAdapter<PlayerRoomVideoBean>() {
    override fun getLayoutId(viewType: Int): Int = R.layout.item_player_room_quick_search

    override fun onBindItem(holder: CommonViewHolder, position: Int, item: PlayerRoomVideoBean) {
        holder.setText(R.id.tv_name, item.vodName)
        holder.itemView.setOnClickListener {
            // Only vodName reaches the listener, not the whole item.
            onItemClickListener.onItemClick(item.vodName)
        }
    }

    interface OnSearchItemClickListener {
        fun onItemClick(videoName: String)
    }

    fun setOnItemClickListener(listener: OnSearchItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * lateinit: a row tap before setOnItemClickListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickListener: OnSearchItemClickListener
}
