/*
 * Shows a video's episodes as a grid, optionally in reversed order. It highlights the selected
 * episode with a playing animation and starts playback of an episode when its cell is tapped. The
 * data and the selection stay in data order, and getDisplayPosition converts between that order
 * and adapter rows.
 */
package com.lanlatra.video.player.chat

import android.view.View
import android.widget.ImageView

import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.bumptech.glide.Glide
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.video.modules.player.ext.formatEpisodeNumber
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules_player.R
import com.lanlatra.widget_lib.AnthologyFrameLayout

class AnthologyAdapter(detail: () -> IVideoDetail?) : BaseRecyclerViewAdapter<VideoEpisode>() {

    private var type = 0
    private var reversed = false
    private var selectedIndex = -1

    /**
     * The mapping is its own inverse: with 10 episodes and reversed set, row 0 shows data index 9,
     * and data index 9 sits in row 0.
     */
    fun getDisplayPosition(position: Int): Int {
        return if (reversed) {
            getDataCount() - position - 1
        } else {
            position
        }
    }

    fun isReversed(): Boolean = reversed

    /**
     * Takes a data index, not a row. Rebinding every row clears the old highlight.
     */
    fun setSelectedPosition(position: Int) {
        selectedIndex = position
        notifyDataSetChanged()
    }

    /**
     * Does not rebind, so rows keep their old order until the adapter is notified.
     */
    fun setReversed(reversed: Boolean) {
        this.reversed = reversed
    }

    fun getType(): Int {
        return type
    }

    /**
     * A negative index means nothing is selected and matches no row. Otherwise, with 10 reversed
     * episodes, selected index 2 becomes row 7.
     */
    private fun getSelectedPosition(): Int {
        return if (selectedIndex < 0) selectedIndex else getDisplayPosition(selectedIndex)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = getItem(getDisplayPosition(position))
        // With type 0 the label is the episode number taken from the data index, so reversing
        // moves the numbers with their episodes.
        if (type == 0) {
            holder.setText(R.id.tv_name, formatEpisodeNumber(getDisplayPosition(position) + 1))
        } else {
            holder.setText(R.id.tv_name, item.title)
        }

        holder.itemView.isSelected = position == getSelectedPosition()
        holder.getView<ImageView>(R.id.iv_anim).let {
            // The selected row swaps its label for the GIF. The else branch restores the label
            // because holders are recycled.
            if (position == getSelectedPosition()) {
                it.visibility = View.VISIBLE
                Glide.with(it).asGif().load(R.drawable.ic_video_play_anim).into(it)
                holder.setVisibility(R.id.tv_name, View.GONE)
            } else {
                it.visibility = View.GONE
                holder.setVisibility(R.id.tv_name, View.VISIBLE)
            }
        }

        holder.getView<AnthologyFrameLayout>(R.id.fl_anthology).setType(type)
        holder.getView<AnthologyFrameLayout>(R.id.fl_anthology).setType(type)
        holder.itemView.setOnClickListener {
            // The view's context must belong to a PlayerRoomDetailActivity, otherwise the lookup
            // throws.
            val activity = ActivityUtils.getActivityByContext(it.context, PlayerRoomDetailActivity::class.java)
            activity.playEpisodeItem(item)
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_player_room_video_detail_anthology_grid
    }
}
