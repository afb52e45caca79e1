/*
 * Binds liked-video rows by filling the title, cover, episode text and score, and makes a tap on
 * the row open the player detail route for that video id.
 */
package com.lanlatra.video.personal.page

import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules_user.R
import common.video.text.EpisodeTextUtils

class LikeVideoAdapter : BaseRecyclerViewAdapter<LikeVideoBean>() {

    override fun getItemLayoutId(type: Int): Int = R.layout.item_personal_page_like

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: LikeVideoBean) {
        holder.setText(R.id.tv_title, item.vodName)
        holder.loadImage(R.id.iv_cover, item.vodPic) {
            centerCrop()
            placeholder(context.placeholderDrawable())
        }
        holder.setText(R.id.tv_episode, EpisodeTextUtils.getEpisodeText(item))
        // The score gets a unit suffix and is then placed into the fraction string resource, so
        // the resource controls the rest of the layout of the text.
        holder.setText(R.id.tv_score, context.getString(R.string.fraction, "${item.score}分"))
        holder.itemView.setOnClickListener {
            ARouter.getInstance().build("/player/detail").withString("video_id", item.vodId.toString()).navigation(context)
        }
    }
}
