/*
 * Shows each image URL from a topic's upmans list as a center-cropped picture, with a placeholder
 * drawable taken from the row's context until it loads.
 */
package com.lanlatra.video.modules.community.adapter

import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.video.modules_community.R

/**
 * 话题的图片
 */
class UpmanAdapter : BaseRecyclerViewAdapter<String>() {

    override fun getItemLayoutId(position: Int): Int = R.layout.item_topic_image

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: String) {
        holder.loadImage(R.id.iv_image, item) {
            centerCrop().placeholder(holder.itemView.context.placeholderDrawable())
        }
    }
}
