/*
 * Binds one user's reviews with poster, name, score, time and a like box, and opens the reply page
 * on row click. A like click from a logged-in user updates the item in place, then passes it to
 * the listener from setOnLikeClickListener if one is set. A logged-out click changes nothing and
 * opens login.
 */
package com.lanlatra.video.player.comment.adapter

import android.app.Activity
import android.widget.CheckBox
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.Star
import com.lanlatra.video.modules.player.bean2.UserComment
import com.lanlatra.video.modules_player.R

/**
 * 某个用户的影评：影片海报与名称、评分、内容、点赞。点影评进入回复页（请求码 102）。
 * 点赞切换后把这条影评交给 setOnLikeClickListener 设置的监听。
 */
class UserCommentAdapter : BaseRecyclerViewAdapter<UserComment>() {
    private var likeClick: ((UserComment) -> Unit)? = null

    fun setOnLikeClickListener(listener: (UserComment) -> Unit) {
        likeClick = listener
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_user_comment

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: UserComment) {
        holder.loadImage(R.id.iv_cover, item.vodPic)
        holder.setText(R.id.tv_video_name, item.vodName)
        holder.getView<Star>(R.id.star).mark = item.score
        holder.setText(R.id.tv_content, item.content)
        // time is scaled by 1000, so it is treated as seconds.
        holder.setText(R.id.tv_time, TimeUtil.format(item.time * 1000, "yyyy-MM-dd"))
        val likeBox = holder.getView<CheckBox>(R.id.cb_like)
        likeBox.isChecked = item.liked
        likeBox.text = item.likeCount.toString()
        likeBox.setOnClickListener {
            if (User.isLogin()) {
                // The count changes before liked flips because its sign depends on the old state:
                // liked with 3 becomes not liked with 2. The box is then set from the model, which
                // overrides the toggle the CheckBox already made.
                item.likeCount += if (item.liked) -1 else 1
                item.liked = !item.liked
                likeBox.isChecked = item.liked
                likeBox.text = item.likeCount.toString()
                likeClick?.invoke(item)
            } else {
                likeBox.isChecked = item.liked
                holder.context.startLogin()
            }
        }
        // The reply page returns a result, so the holder's context is resolved to its Activity.
        holder.setOnClickListener {
            ARouter.getInstance().build("/player/comment_replies")
                .withParcelable("comment", item)
                .navigation(ActivityUtils.getActivityByContext(holder.context, Activity::class.java), 102)
        }
    }
}
