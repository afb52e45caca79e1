/*
 * Binds each SimpleVideo to a single row layout. The row shows name, performer, tag and total
 * text, a center-cropped poster with the placeholder drawable, and the score. The play label is
 * hidden when the global config flag isPlayHidden is set. Click handling for the whole row is
 * handed to VideoClickUtil with the bound item.
 */
package com.lanlatra.video.modules.index.adapter

import android.view.View
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.bean2.SimpleVideo
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.util.VideoClickUtil
import com.lanlatra.video.modules_index.R
import video.text.util.ListUtil

/**
 * 更多推荐全部电影
 */
class SimpleVideoAdapter  : BaseRecyclerViewAdapter<SimpleVideo>() {

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: SimpleVideo) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_performer, item.performer)
        holder.setText(R.id.tv_tag, ListUtil.tagText(item))
        holder.setText(R.id.tv_total, ListUtil.totalText(item))
        holder.loadImage(R.id.vop_pic, item.pic) {
            centerCrop().placeholder(context.placeholderDrawable())
        }
        // The flag is read on every bind, so a config change only shows once a row is rebound.
        holder.setVisibility(R.id.tv_play, if (ConfigBean.getInstance().isPlayHidden) View.GONE else View.VISIBLE)
        holder.setText(R.id.tv_score, item.score.toString())
        VideoClickUtil.bindClick(holder.itemView, item)
    }

    /**
     * Every position returns the same layout, so this adapter has a single item view type.
     */
    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_video_column_more
    }


}
