/*
 * Shows one comment's replies, with an optional header row for the comment itself. Every position
 * is shifted by headerCount (0 or 1), so the base adapter only ever sees data indices. A like tap
 * updates the Comment or CommentReply in place and redraws the affected boxes before the outer
 * listener runs, so any server call follows a local change that is already visible. Each callback
 * is optional and is skipped when unset. The reply menu and likes need a logged-in user; otherwise
 * the login screen is started.
 */
package com.lanlatra.video.ui.comment.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.BottomMenuDialog
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.startLogin
import com.lanlatra.video.modules.player.activity.DefaultHeadImageLoader
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.utils.ReportDialogUtils
import com.lanlatra.video.modules_player.R

/**
 * 一条评论的回复列表；headerViewHolder 不为 null 时第一行是评论头部。
 * 头部、回复和外部的点赞框（setLikeCheckBox）共用 likeClickListener：框的 tag 为 Comment 或 CommentReply，
 * 点击后切换点赞状态，再交给 setOnLikeClickListener 设置的监听。点一条回复交给 replyClick。
 */
class SubCommentAdapter(
    private var comment: Comment,
    private val replyClick: (CommentReply) -> Unit
) : BaseRecyclerViewAdapter<CommentReply>() {
    /**
     * Like box outside the list, redrawn whenever the comment's like state toggles.
     */
    private var likeCheckBox: CheckBox? = null
    /**
     * Receives the toggled Comment or CommentReply after its local count and state have already
     * changed.
     */
    private var onLikeClick: ((Any) -> Unit)? = null
    /**
     * Supplies the header holder when the comment's like changes, and when a header has to be
     * created without headerViewHolder.
     */
    private var headerProvider: (() -> BaseViewHolder)? = null
    private var onDeleteReply: ((CommentReply) -> Unit)? = null
    private var onReportReply: ((Int, Int, String) -> Unit)? = null

    /**
     * Non-null turns the header row on; headerCount and every position shift depend on it.
     */
    var headerViewHolder: BaseViewHolder? = null

    val likeClickListener = View.OnClickListener { view ->
        val box = view as CheckBox
        // A CheckBox toggles itself before its click listener runs, so flipping it back keeps the
        // box matching the unchanged data when login is required.
        if (!User.isLogin()) {
            box.isChecked = !box.isChecked
            view.context.startLogin()
            return@OnClickListener
        }
        when (val item = view.tag) {
            is Comment -> {
                // The count is changed from the old state before liked flips. For example, liked
                // with 5 becomes unliked with 4.
                item.likeCount += if (item.liked) -1 else 1
                item.liked = !item.liked
                item.changed = true
                // Redraws both the header and the outer box, so both show the new state whichever
                // one was tapped.
                headerProvider?.invoke()?.let(::bindHeader)
                likeCheckBox?.let { bindLikeBox(it, item.liked, item.likeCount) }
                onLikeClick?.invoke(item)
            }
            is CommentReply -> {
                // Only likeStatus 1 counts as liked; any other value becomes 1 with one more like.
                // For example, status 2 with count 3 becomes status 1 with count 4.
                item.likeCount += if (item.likeStatus == 1) -1 else 1
                item.likeStatus = if (item.likeStatus == 1) 2 else 1
                bindLikeBox(box, item.likeStatus == 1, item.likeCount)
                onLikeClick?.invoke(item)
            }
        }
    }

    init {
        // 有头部时"加载更多"行比数据下标多 1，基类通知的是数据下标，这里补通知真正的那一行
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                if (headerViewHolder != null && itemCount == 1 && positionStart == getDataCount()) {
                    notifyItemChanged(positionStart + 1)
                }
            }
        })
    }

    fun setLikeCheckBox(box: CheckBox) {
        likeCheckBox = box
    }

    fun setOnLikeClickListener(listener: (Any) -> Unit) {
        onLikeClick = listener
    }

    fun setHeaderViewHolderProvider(provider: () -> BaseViewHolder) {
        headerProvider = provider
    }

    fun setOnDeleteReplyListener(listener: (CommentReply) -> Unit) {
        onDeleteReply = listener
    }

    fun setOnReportReplyListener(listener: (Int, Int, String) -> Unit) {
        onReportReply = listener
    }

    /**
     * Does not rebind; the header shows the new comment the next time it is bound.
     */
    fun setComment(comment: Comment) {
        this.comment = comment
    }

    /** 评论头部：作者、时间、内容、回复数与点赞；点头像看作者的影评 */
    fun bindHeader(holder: BaseViewHolder) {
        holder.loadImage(R.id.iv_head_img, comment.avatar, DefaultHeadImageLoader)
        holder.setText(R.id.tv_nickname, comment.nickname)
        holder.setText(R.id.tv_time, TimeUtil.format(comment.time * 1000))
        holder.setText(R.id.tv_comment, comment.content)
        holder.setText(R.id.tv_reply_count, "全部回复 ${comment.replyCount}")
        val likeBox = holder.getView<CheckBox>(R.id.cb_comment_like)
        bindLikeBox(likeBox, comment.liked, comment.likeCount)
        // The tag tells the shared listener which branch to take, so it must be the object whose
        // state this box shows.
        likeBox.tag = comment
        likeBox.setOnClickListener(likeClickListener)
        holder.setOnClickListener(R.id.iv_head_img) {
            // Starts the profile screen for a result with request code 102, from the activity
            // behind the holder's context.
            ARouter.getInstance().build("/player/comment_profile")
                .withInt("user_id", comment.userId)
                .withInt("comment_id", comment.id)
                .navigation(ActivityUtils.getActivityByContext(holder.context, Activity::class.java), 102)
        }
    }

    /**
     * Setting isChecked in code does not fire the click listener, so rebinding cannot loop back
     * into likeClickListener.
     */
    private fun bindLikeBox(box: CheckBox, liked: Boolean, count: Int) {
        box.isChecked = liked
        box.text = ReportDialogUtils.formatLikeCount(count)
    }

    private val headerCount get() = if (headerViewHolder != null) 1 else 0

    override fun getItemCount(): Int = super.getItemCount() + headerCount

    /**
     * For example, with a header present, position 3 maps to data index 2.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < headerCount) TYPE_HEADER else super.getItemViewType(position - headerCount)

    /**
     * The same header holder instance is returned each time this view type is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == TYPE_HEADER) headerViewHolder ?: headerProvider!!.invoke() else super.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (position < headerCount) {
            bindHeader(holder)
        } else {
            super.onBindViewHolder(holder, position - headerCount)
        }
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_sub_comment_reply

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: CommentReply) {
        holder.loadImage(R.id.iv_head_img, item.avatar, DefaultHeadImageLoader)
        holder.setText(R.id.tv_nickname, item.nickname)
        // For example, toNickname A and content hi shows 回复 A：hi; an empty or null toNickname
        // shows the content alone.
        holder.setText(R.id.tv_content, if (item.toNickname.isNullOrEmpty()) item.content else "回复 ${item.toNickname}：${item.content}")
        holder.setText(R.id.tv_time, TimeUtil.format(item.time * 1000))
        val likeBox = holder.getView<CheckBox>(R.id.cb_like)
        bindLikeBox(likeBox, item.likeStatus == 1, item.likeCount)
        likeBox.tag = item
        likeBox.setOnClickListener(likeClickListener)
        // A tap anywhere on the row starts a reply; the more button and the like box have their
        // own handlers.
        holder.setOnClickListener { replyClick(item) }
        holder.setOnClickListener(R.id.iv_more) {
            if (User.isLogin()) {
                showReplyMenu(holder, item)
            } else {
                holder.context.startLogin()
            }
        }
    }

    /** 自己的回复可删除，别人的回复可举报 */
    private fun showReplyMenu(holder: BaseViewHolder, reply: CommentReply) {
        // Ownership is decided by comparing the reply's user id with the logged-in user's id.
        if (reply.userId == User.getInstance().id) {
            val dialog = BottomMenuDialog(holder.context)
            dialog.addItem(BottomMenuDialog.Item().apply {
                setText(R.string.delete)
                setOnClickListener {
                    // The row is not removed here; the listener is responsible for the delete.
                    onDeleteReply?.invoke(reply)
                    dialog.dismiss()
                }
            })
            dialog.show()
        } else {
            val dialog = ReportDialogUtils.createReportDialog(holder.context)
            // The chosen menu's id is sent as the reason id, and a null content is sent as an
            // empty string.
            dialog.setOnItemClickListener { _, menu ->
                onReportReply?.invoke(reply.id, menu.id, reply.content.orEmpty())
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    private companion object {
        /**
         * Must differ from every view type the base adapter returns.
         */
        const val TYPE_HEADER = -100
    }
}
