/*
 * Binds reply-comment rows with an avatar, a nickname, an optional medal, the quoted parent reply,
 * a like checkbox and a review marker. Like and reply taps go to two shared click listeners that
 * read the row's bean from the view tag set at bind time, and both send a logged-out user to login
 * instead. The like listener updates the bean and checkbox locally before calling the callback
 * from setLikeListener. The reply listener only forwards the bean to the callback from
 * setReplyListener.
 */
package com.lanlatra.video.personal.page

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.network.NetworkUtils
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.video.modules.user.bean.UserReplyCommentDetailBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.widget_lib.level.MedalLevelViewV2

class ReplyCommentAdapter : BaseRecyclerViewAdapter<UserReplyCommentDetailBean>() {

    /**
     * Each setter replaces any earlier callback; while the like callback is null, like taps still
     * change local state but nothing is forwarded.
     */
    private var likeListener: ((UserReplyCommentDetailBean) -> Unit)? = null
    private var replyListener: ((UserReplyCommentDetailBean) -> Unit)? = null

    fun setLikeListener(listener: (UserReplyCommentDetailBean) -> Unit) {
        likeListener = listener
    }

    fun setReplyListener(listener: (UserReplyCommentDetailBean) -> Unit) {
        replyListener = listener
    }

    private val likeClickListener = View.OnClickListener {
        // By the time onClick runs the CheckBox has already toggled itself, so isChecked here is
        // the new state the user asked for.
        val checkbox = it as CheckBox
        if (User.isLogin()) {
            val bean = checkbox.tag as UserReplyCommentDetailBean

            val isNetAvailable = NetworkUtils.isNetworkAvailable()

            if (isNetAvailable) {
                // 1 = liked, 2 = not liked
                bean.isLike = if (checkbox.isChecked) 1 else 2
                checkbox.isChecked = bean.isLike == 1
                if (checkbox.isChecked) {
                    bean.like += 1
                } else {
                    // The count never drops below zero: unliking at 0 leaves 0, while liking at 4
                    // shows 5.
                    bean.like = (bean.like - 1).coerceAtLeast(0)
                }
                checkbox.text = bean.like.toString()
                likeListener?.invoke(bean)
            } else {
                // Without network the checkbox falls back to the stored state
                checkbox.isChecked = bean.isLike == 1
                context.showToast(R.string.request_network_default_error_msg)
            }
        } else {
            // A logged-out tap leaves the box unchecked whatever the stored isLike is, and the
            // count text is not touched.
            checkbox.isChecked = false
            context.startLogin()
        }
    }
    private val replyClickListener = View.OnClickListener {
        if (User.isLogin()) {
            val bean = it.tag as UserReplyCommentDetailBean
            replyListener?.invoke(bean)
        } else {
            context.startLogin()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindItem(holder: BaseViewHolder, position: Int, item: UserReplyCommentDetailBean) {
        holder.loadImage(R.id.iv_head_img, item.avatar) {
            centerCrop()
            placeholder(context.placeholderDrawable())
        }
        holder.setText(R.id.tv_nickname, item.nickname)
        if (item.medalId == 0) {
            holder.setVisibility(R.id.ll_medal, View.GONE)
        } else {
            holder.setVisibility(R.id.ll_medal, View.VISIBLE)
            val medalLevelView = holder.getView<MedalLevelViewV2>(R.id.medal_level_view)
            medalLevelView.setMedal(item.medalId,
                item.medalLevel,
                item.ruleName,
            )
        }
        holder.setText(R.id.tv_content, item.content)
        val nickName = item.parent?.nickname
        val content = item.parent?.content
        // The quoted line shows when either parent field is non-empty; for example, nickname A and
        // content hi render as A:hi. Both branches set visibility because rows are recycled.
        if (nickName.isNullOrEmpty() && content.isNullOrEmpty()) {
            holder.setVisibility(R.id.tv_reply_content, View.GONE)
        } else {
            holder.setVisibility(R.id.tv_reply_content, View.VISIBLE)
            holder.setText(R.id.tv_reply_content, item.parent.nickname + ":" + item.parent.content)
        }
        // Check state and count are reset on every bind so that a recycled row does not keep the
        // previous item's like.
        holder.setChecked(R.id.cb_comment_like, item.isLike == 1)
        holder.getView<CheckBox>(R.id.cb_comment_like).text = item.like.toString()
        // Any status other than 1 makes tv_review visible.
        if (item.status != 1) {
            holder.setVisibility(R.id.tv_review, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.tv_review, View.GONE)
        }

        // Writing the tag here keeps the shared listeners pointed at the current item after a view
        // is reused.
        holder.getView<View>(R.id.tv_reply).bindReplyClick(item)
        holder.getView<View>(R.id.cb_comment_like).bindLikeClick(item)
    }

    private fun View.bindLikeClick(item: Any) {
        tag = item
        setOnClickListener(likeClickListener)
    }

    private fun View.bindReplyClick(item: Any) {
        tag = item
        setOnClickListener(replyClickListener)
    }

    override fun getItemLayoutId(position: Int) = R.layout.item_personal_page_reply_comment
}
