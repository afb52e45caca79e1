/*
 * Open so that RelevantAdapter can reuse the same layout and binding. Each SimpleVideo row shows
 * its name and a center-cropped poster.
 */
package com.lanlatra.video.ui.player.adapter

import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.bean2.SimpleVideo
import com.lanlatra.video.modules.index.util.VideoClickUtil
import com.lanlatra.video.modules_player.R

/**
 * 推荐影片：海报与名称，点击打开详情。
 */
open class RecommendAdapter : BaseRecyclerViewAdapter<SimpleVideo>() {

    override fun getItemLayoutId(position: Int): Int = R.layout.item_video_detail_recommend

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: SimpleVideo) {
        holder.setText(R.id.tv_name, item.name)
        // The context's placeholder drawable shows until the poster loads.
        holder.loadImage(R.id.iv_cover, item.pic) {
            centerCrop().placeholder(context.placeholderDrawable())
        }
        // Click handling is handed to VideoClickUtil together with the bound item.
        VideoClickUtil.bindClick(holder.itemView, item)
    }
}
