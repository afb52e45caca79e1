/*
 * Binds each SearchBean into a result row with name, actors, tag and total texts from ListUtil, a
 * centre-cropped poster, the score and a play label. Tapping a row opens the player detail screen
 * through ARouter.
 */
package com.lanlatra.video.search.adapter

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.search.bean.SearchBean
import com.lanlatra.video.modules_search.R

import app.video.util.ListUtil

class SearchItemAdapter : BaseRecyclerViewAdapter<SearchBean>() {

    override fun getItemLayoutId(pos: Int): Int {
        return R.layout.item_search
    }

    override fun onBindItem(holder: BaseViewHolder, pos: Int,data:SearchBean) {
        holder.setText(com.lanlatra.video.modules_search.R.id.tv_name, data.displayName)
        holder.setText(com.lanlatra.video.modules_search.R.id.tv_performer, data.vodActor)
        holder.setText(com.lanlatra.video.modules_search.R.id.tv_tag, ListUtil.getTagText(data))
        holder.setText(com.lanlatra.video.modules_search.R.id.tv_total, ListUtil.getTotalText(data))
        // Crops the poster to fill the view and shows the placeholder drawable while the image
        // loads.
        holder.loadImage(com.lanlatra.video.modules_search.R.id.vop_pic, data.vodPic) {
            centerCrop().placeholder(context.placeholderDrawable())
        }
        // The play label follows the global isPlayHidden config, which is read again on every
        // bind.
        holder.setVisibility(com.lanlatra.video.modules_search.R.id.tv_play, if (ConfigBean.getInstance().isPlayHidden) View.GONE else View.VISIBLE)
        holder.setText(com.lanlatra.video.modules_search.R.id.tv_score, data.vodScore.toString())
        holder.itemView.setOnClickListener {
            // The video id is sent as a string, and the origin is tagged "search" for the detail
            // screen.
            ARouter.getInstance().build("/player/detail")
                    .withString("video_id", data.vodId.toString())
                    .withString("video_from", "search")
                    .navigation(context)
        }
    }
}
