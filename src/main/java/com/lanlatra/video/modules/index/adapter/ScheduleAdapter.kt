/*
 * Binds schedule videos into one of two row layouts, chosen by a single viewType shared by the
 * whole adapter. Changing viewType rebinds every row, so the layout and the extra fields switch
 * together. Each row also gets its click handling from VideoClickUtil.
 */
package com.lanlatra.video.modules.index.adapter

import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.video.modules.index.bean2.ScheduleVideo
import com.lanlatra.video.modules.index.util.VideoClickUtil
import com.lanlatra.video.modules_index.R

/**
 * 排期表的影片：viewType 0 为网格（海报 + 名称），其他为列表（再加主演、更新时间与评分）。
 */
class ScheduleAdapter : BaseRecyclerViewAdapter<ScheduleVideo>() {
    /**
     * 0 selects the grid layout, and any other value selects the list layout.
     */
    private var viewType = 0

    fun setViewType(viewType: Int) {
        this.viewType = viewType
        // getItemLayoutId reads viewType, so without a full refresh the visible rows would keep
        // the old layout.
        notifyDataSetChanged()
    }

    override fun getItemLayoutId(position: Int): Int =
        if (viewType == 0) R.layout.item_video_schedule_grid else R.layout.item_video_schedule_list

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: ScheduleVideo) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_remarks, item.remarks)
        holder.loadImage(R.id.iv_cover, item.pic) {
            centerCrop().placeholder(holder.context.placeholderDrawable())
        }
        // The performer, time and score views exist only in the list layout, so grid rows skip
        // them.
        if (viewType != 0) {
            holder.setText(R.id.tv_performer, item.performer)
            holder.setText(R.id.tv_time, item.time)
            // score is shown through toString, so its text follows the default formatting for its
            // type.
            holder.setText(R.id.tv_score, item.score.toString())
        }
        // Bound on every bind, so a recycled row's click always points at its current item.
        VideoClickUtil.bindClick(holder.itemView, item)
    }
}
