/*
 * Shows comments and their replies as one flat list of rows. Callers pass comments or replies
 * through setItems, addAll and removeItem, which change the private data list. updateRows then
 * flattens data into the adapter's items, placing each comment's replies and a load-more row after
 * it. Rows are bound by type, and listeners set from outside handle reply, delete, report and
 * load-more. A like click updates the comment or reply itself, calls likeClick with exactly one
 * non-null argument and rebinds every row.
 */
package com.lanlatra.video.player.detail.adapter

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.startLogin
import com.lanlatra.video.modules.player.activity.DefaultHeadImageLoader
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore
import com.lanlatra.video.modules.player.utils.ReportDialogUtils
import com.lanlatra.video.modules_player.R

/**
 * 评论列表：评论行、它下面的回复行（展开后为加载到的回复）和“展开更多回复”行；广场评论详情里只放回复。
 * 数据是评论或回复，各行由它们排出。点赞先改本地状态再交给 likeClick（评论与回复二选一）；
 * host 是打开回复页（请求码 102）的 Fragment 或 Activity。
 */
class CommentAdapter(
    private val likeClick: (Comment?, CommentReply?) -> Unit,
    private val host: Any,
) : BaseRecyclerViewAdapter<Any>() {

    /** 评论或回复；getItems() 是由它们排出的行 */
    private val data = ArrayList<Any>()
    private var orderByHot = true

    private var onPublishListener: ((Int, Int?, String?, Boolean) -> Unit)? = null
    private var onDeleteListener: ((Comment, CommentReply?) -> Unit)? = null
    private var onLoadMoreRepliesListener: ((CommentReplyMore) -> Unit)? = null
    private var onReplyListener: ((Comment, CommentReply?) -> Unit)? = null
    private var onReplyClickListener: ((CommentReply) -> Unit)? = null
    private var onReplyOperateListener: ((CommentReply) -> Unit)? = null
    private var onReportListener: ((Int, Int, String?, Boolean) -> Unit)? = null
    private var onRetryListener: (() -> Unit)? = null

    fun setOnPublishListener(listener: (Int, Int?, String?, Boolean) -> Unit) {
        onPublishListener = listener
    }

    /** 删除自己的评论（回复为 null）或回复 */
    fun setOnDeleteListener(listener: (Comment, CommentReply?) -> Unit) {
        onDeleteListener = listener
    }

    fun setOnLoadMoreRepliesListener(listener: (CommentReplyMore) -> Unit) {
        onLoadMoreRepliesListener = listener
    }

    /** 点“回复”回复评论（回复为 null），或点一条回复去回复它 */
    fun setOnReplyListener(listener: (Comment, CommentReply?) -> Unit) {
        onReplyListener = listener
    }

    /** 点一条回复（设置后代替 setOnReplyListener） */
    fun setOnReplyClickListener(listener: (CommentReply) -> Unit) {
        onReplyClickListener = listener
    }

    /** 自己的回复上点“删除”（没有设置删除监听时） */
    fun setOnReplyOperateListener(listener: (CommentReply) -> Unit) {
        onReplyOperateListener = listener
    }

    /** 长按别人的回复举报：id、理由 1-4、内容、是否回复 */
    fun setOnReportListener(listener: (Int, Int, String?, Boolean) -> Unit) {
        onReportListener = listener
    }

    fun setOnRetryListener(listener: () -> Unit) {
        onRetryListener = listener
    }

    fun setOrderByHot(orderByHot: Boolean) {
        this.orderByHot = orderByHot
    }

    /** 列表没有头部 */
    fun hasHeader(): Boolean = false

    /** 评论或回复有增删、展开后调用，重排各行 */
    fun setDataChanged(changed: Boolean) {
        // Only rebuilds the rows from data; it does not call notifyDataSetChanged itself.
        if (changed) updateRows()
    }

    /** 各行排好之后执行 */
    fun runAfterUpdate(action: () -> Unit) {
        // Runs the action at once, because updateRows rebuilds the rows synchronously.
        action()
    }

    override fun setItems(list: Collection<Any>?) {
        data.clear()
        // A null list leaves the adapter empty.
        list?.let(data::addAll)
        updateRows()
        notifyDataSetChanged()
    }

    override fun addAll(list: Collection<Any>?) {
        // A null or empty list returns without rebuilding or notifying.
        if (list.isNullOrEmpty()) return
        data.addAll(list)
        updateRows()
        notifyDataSetChanged()
    }

    override fun removeItem(item: Any) {
        // Only entries held in data can be removed. A reply shown only under its comment is not in
        // data, so removing it changes nothing.
        if (data.remove(item)) {
            updateRows()
            notifyDataSetChanged()
        }
    }

    override fun clear() {
        data.clear()
        super.clear()
    }

    /**
     * Counts data entries, not rows, so one comment with three replies still counts as one.
     */
    override fun isEmpty(): Boolean = data.isEmpty()

    private fun updateRows() {
        // items is the base adapter's row list, cleared and refilled in place. Example: a comment
        // with replyCount 5 and two embedded replies, not expanded, gives comment, reply, reply,
        // more. Once expanded with five loaded replies, the more row drops because 5 is not
        // greater than 5. isLoadEnd also drops it. A reply held directly in data becomes a single
        // row.
        val rows = items
        rows.clear()
        for (item in data) {
            rows.add(item)
            if (item is Comment) {
                val more = item.getReplyMore()
                val replies = if (more.expansioned) more.getReplies() else item.getReplies()
                replies?.let(rows::addAll)
                if (!more.isLoadEnd && item.getReplyCount() > (replies?.size ?: 0)) {
                    rows.add(more)
                }
            }
        }
    }

    /**
     * Anything that is not a comment or reply, such as the load-more row, gets the more-row
     * layout.
     */
    override fun getItemLayoutId(position: Int): Int = when (getItem(position)) {
        is Comment -> R.layout.item_video_comment
        is CommentReply -> R.layout.item_video_comment_reply
        else -> R.layout.item_video_comment_more
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: Any) {
        when (item) {
            is Comment -> bindComment(holder, item)
            is CommentReply -> bindReply(holder, item)
            is CommentReplyMore -> bindMore(holder, item)
        }
    }

    /**
     * False whenever no user is logged in, which hides the delete action.
     */
    private fun isMine(userId: Int) = User.isLogin() && User.getInstance().id == userId

    private fun bindComment(holder: BaseViewHolder, comment: Comment) {
        holder.loadImage(R.id.iv_head_img, comment.getAvatar(), DefaultHeadImageLoader)
        holder.setText(R.id.tv_nickname, comment.getNickname())
        holder.setText(R.id.tv_content, comment.getContent())
        holder.setText(R.id.tv_time, TimeUtil.format(comment.getTime() * 1000))
        // The label is empty, rather than showing 0, when there are no replies.
        holder.setText(R.id.tv_reply_count,
            if (comment.getReplyCount() > 0) holder.itemView.context.getString(R.string.comment_reply_count, comment.getReplyCount()) else "")
        holder.setVisibility(R.id.tv_delete, if (isMine(comment.getUserId())) View.VISIBLE else View.GONE)
        bindLike(holder.getView(R.id.cb_like), comment.getLikeStatus(), comment.getLikeCount()) { status, count ->
            comment.setLikeStatus(status)
            comment.setLikeCount(count)
            likeClick(comment, null)
        }
        holder.setOnClickListener(R.id.tv_reply) { onReplyListener?.invoke(comment, null) }
        holder.setOnClickListener(R.id.tv_delete) { onDeleteListener?.invoke(comment, null) }
        holder.setOnClickListener(R.id.tv_reply_count) { openReplies(comment) }
        holder.setOnClickListener { openReplies(comment) }
    }

    private fun bindReply(holder: BaseViewHolder, reply: CommentReply) {
        // A toUserId of 0 means the reply answers the comment itself. Otherwise the text reads as
        // nickname, 回复, target nickname, then the content.
        val target = if (reply.getToUserId() != 0) " 回复 ${reply.getToNickname()}" else ""
        holder.setText(R.id.tv_reply_content, "${reply.getNickname()}$target：${reply.getContent()}")
        holder.setVisibility(R.id.tv_delete, if (isMine(reply.getUserId())) View.VISIBLE else View.GONE)
        bindLike(holder.getView(R.id.cb_like), reply.getLikeStatus(), reply.getLikeCount()) { status, count ->
            reply.setLikeStatus(status)
            reply.setLikeCount(count)
            likeClick(null, reply)
        }
        holder.setOnClickListener(R.id.tv_delete) {
            // invoke on a set listener yields Unit, which is not null. So onReplyOperateListener
            // runs only when no delete listener is set, and row clicks below fall back to
            // onReplyListener the same way.
            onDeleteListener?.invoke(reply.getComment(), reply) ?: onReplyOperateListener?.invoke(reply)
        }
        holder.setOnClickListener {
            onReplyClickListener?.invoke(reply) ?: onReplyListener?.invoke(reply.getComment(), reply)
        }
        holder.itemView.setOnLongClickListener {
            // Returning false leaves the long press unconsumed for one's own reply or when no
            // report listener is set. Otherwise the chosen menu item id is passed as the reason,
            // and true marks the target as a reply.
            if (isMine(reply.getUserId()) || onReportListener == null) return@setOnLongClickListener false
            val dialog = ReportDialogUtils.createReportDialog(it.context)
            dialog.setOnItemClickListener { _, menuItem ->
                onReportListener?.invoke(reply.getId(), menuItem.id, reply.getContent(), true)
                dialog.dismiss()
            }
            dialog.show()
            true
        }
    }

    private fun bindMore(holder: BaseViewHolder, more: CommentReplyMore) {
        holder.setText(R.id.tv_more, holder.itemView.context.getString(
            if (more.loading) R.string.comment_more_replies_loading else R.string.comment_more_replies))
        holder.setOnClickListener {
            // Clicks while loading are ignored. After the listener runs, all rows rebind, so a
            // loading flag it sets on more shows the loading label.
            if (!more.loading) {
                onLoadMoreRepliesListener?.invoke(more)
                notifyDataSetChanged()
            }
        }
    }

    /** 点击时 CheckBox 已经切换：1 点赞，2 取消；未登录时复原并去登录 */
    private fun bindLike(box: CheckBox, likeStatus: Int, likeCount: Int, changed: (Int, Int) -> Unit) {
        box.isChecked = likeStatus == 1
        box.text = ReportDialogUtils.formatLikeCount(likeCount)
        box.setOnClickListener {
            if (!User.isLogin()) {
                box.isChecked = !box.isChecked
                box.context.startLogin()
                return@setOnClickListener
            }
            // Checked means just liked: 4 becomes 5 with status 1. Unchecked gives status 2 and
            // one less, floored at 0. likeCount is the value captured at bind time;
            // notifyDataSetChanged rebinds, so the next click sees the updated count.
            val count = if (box.isChecked) likeCount + 1 else (likeCount - 1).coerceAtLeast(0)
            changed(if (box.isChecked) 1 else 2, count)
            notifyDataSetChanged()
        }
    }

    /** 打开评论的回复页，结果回到 host（请求码 102） */
    private fun openReplies(comment: Comment) {
        val postcard = ARouter.getInstance().build("/player/comment_replies").withParcelable("comment", comment)
        // A host that is neither a Fragment nor an Activity opens nothing.
        when (host) {
            is Fragment -> postcard.navigation(host, 102)
            is Activity -> postcard.navigation(host, 102)
        }
    }
}
