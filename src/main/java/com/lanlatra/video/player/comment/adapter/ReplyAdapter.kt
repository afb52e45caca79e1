/*
 * Binds each review row plus up to two inline reply rows, each with its own like box. A like click
 * goes through toggleLike first. toggleLike either reverts the box and asks the user to log in, or
 * shows the new state; only in the second case does the handler update the model and call
 * likeClick. Reply rows are rebuilt on every bind. Both navigation targets return their result to
 * host with request code 102.
 */
package com.lanlatra.video.player.comment.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.Star
import com.lanlatra.video.modules.player.activity.DefaultHeadImageLoader
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules_player.R

/**
 * 影评列表：作者、评分、内容、前两条回复与点赞。点头像看作者的影评，点影评进入回复页（请求码 102）。
 * likeClick 在点赞状态切换后回调：点的是影评时第一个参数不为 null，点的是回复时第二个。
 */
class ReplyAdapter(
    private val likeClick: (Comment?, CommentReply?) -> Unit,
    private val host: Activity
) : BaseRecyclerViewAdapter<Comment>() {

    override fun getItemLayoutId(position: Int): Int = R.layout.item_video_review

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: Comment) {
        holder.loadImage(R.id.iv_head_img, item.avatar, DefaultHeadImageLoader)
        holder.setText(R.id.tv_nickname, item.nickname)
        holder.getView<Star>(R.id.star).mark = item.score
        holder.setText(R.id.tv_content, item.content)
        // time is multiplied by 1000 before formatting, so it is read as seconds.
        holder.setText(R.id.tv_time, TimeUtil.format(item.time * 1000, "yyyy-MM-dd"))
        holder.setText(R.id.tv_reply_count, "${item.replyCount}回复")
        val likeBox = holder.getView<CheckBox>(R.id.cb_like)
        bindLike(likeBox, item.liked, item.likeCount)
        likeBox.setOnClickListener {
            // toggleLike gets the old values: a liked review with 5 likes shows unchecked with 4.
            // The count is adjusted before liked flips because its sign depends on the old state.
            if (toggleLike(likeBox, item.liked, item.likeCount)) {
                item.likeCount += if (item.liked) -1 else 1
                item.liked = !item.liked
                likeClick(item, null)
            }
        }
        val replies = holder.getView<LinearLayout>(R.id.ll_replies)
        // Holders are recycled, so reply rows from an earlier bind are cleared first.
        replies.removeAllViews()
        item.replies.orEmpty().take(2).forEach { reply ->
            val row = LayoutInflater.from(host).inflate(R.layout.item_review_inline_reply, replies, false)
            row.findViewById<TextView>(R.id.tv_content).text = "${reply.nickname}：${reply.content}"
            val replyLike = row.findViewById<CheckBox>(R.id.cb_like)
            // likeStatus 1 means liked and any other value shows as not liked. A toggle sets it to
            // 2 when unliking and to 1 when liking.
            bindLike(replyLike, reply.likeStatus == 1, reply.likeCount)
            replyLike.setOnClickListener {
                if (toggleLike(replyLike, reply.likeStatus == 1, reply.likeCount)) {
                    reply.likeCount += if (reply.likeStatus == 1) -1 else 1
                    reply.likeStatus = if (reply.likeStatus == 1) 2 else 1
                    likeClick(null, reply)
                }
            }
            replies.addView(row)
        }
        holder.setOnClickListener(R.id.iv_head_img) {
            ARouter.getInstance().build("/player/comment_profile")
                .withInt("user_id", item.userId)
                .withInt("comment_id", item.id)
                .navigation(host, 102)
        }
        holder.setOnClickListener {
            ARouter.getInstance().build("/player/comment_replies")
                .withParcelable("comment", item)
                .navigation(host, 102)
        }
    }

    private fun bindLike(box: CheckBox, liked: Boolean, count: Int) {
        box.isChecked = liked
        box.text = count.toString()
    }

    /** 未登录时撤回勾选并去登录；登录时显示点击后的状态 */
    private fun toggleLike(box: CheckBox, liked: Boolean, count: Int): Boolean {
        // The CheckBox has already toggled itself by the time its click listener runs, which is
        // why the old checked state must be restored here.
        if (!User.isLogin()) {
            box.isChecked = liked
            host.startLogin()
            return false
        }
        bindLike(box, !liked, count + if (liked) -1 else 1)
        return true
    }
}
