/*
 * Lists video names and passes the tapped name to a registered listener.
 */
package com.lanlatra.video.player.chat

import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules_player.R
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder

class QuickSearchAdapter : BaseRecyclerViewAdapter<PlayerRoomVideoBean>() {
    override fun getItemLayoutId(viewType: Int): Int = R.layout.item_player_room_quick_search

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: PlayerRoomVideoBean) {
        holder.setText(R.id.tv_name, item.vodName)
        holder.itemView.setOnClickListener {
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
     * Because the field is lateinit, a tap before setOnItemClickListener throws
     * UninitializedPropertyAccessException. The field is read at tap time, so setting it after
     * binding still works.
     */
    private lateinit var onItemClickListener: OnSearchItemClickListener
}
