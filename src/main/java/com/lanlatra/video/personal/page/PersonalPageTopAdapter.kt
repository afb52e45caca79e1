/*
 * Binds PersonalPageTopBean items into rows showing an avatar, a video image, a nickname, handle
 * content, a comment and a formatted time, and opens the player detail screen when a row is
 * tapped. One click listener serves every row and finds its item through the clicked view's tag.
 */
package com.lanlatra.video.personal.page

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.video.modules.user.bean.PersonalPageTopBean
import com.lanlatra.video.modules_user.R

class PersonalPageTopAdapter : BaseRecyclerViewAdapter<PersonalPageTopBean>() {

    /**
     * Opens /player/detail with the video id as a string and tab index 1; the cast throws if the
     * tag is not a PersonalPageTopBean.
     */
    private val itemClickListener = View.OnClickListener {
        val bean = it.tag as PersonalPageTopBean
        ARouter.getInstance().build("/player/detail")
            .withString("video_id", bean.videoId.toString())
            .withInt("video_detail_tab_index", 1)
            .navigation(context)
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: PersonalPageTopBean) {
        holder.loadImage(R.id.iv_avatar, item.avatar) {
            centerCrop()
            placeholder(context.placeholderDrawable())
        }
        holder.loadImage(R.id.iv_video_img, item.videoPic) {
            centerCrop()
            placeholder(context.placeholderDrawable())
        }

        holder.setText(R.id.tv_nickname, item.nickname)
        holder.setText(R.id.tv_handle_content, item.handleContent)
        holder.setText(R.id.tv_comment, item.comment)
        // updatedAt is multiplied by 1000 before formatting, so a stored 90 is passed to
        // TimeUtil.format as 90000.
        holder.setText(R.id.tv_last_update, TimeUtil.format(item.updatedAt * 1000))

        holder.bindItem(item)
        holder.setOnClickListener(itemClickListener)
    }

    override fun getItemLayoutId(position: Int) = R.layout.item_personal_page_top
}
