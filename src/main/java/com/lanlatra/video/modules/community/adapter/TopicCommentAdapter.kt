/*
 * Binds topic comments into rows showing an avatar, name, time, text and like toggle, plus a
 * delete icon for the signed-in author. On attach it finds the nearest SwipeRefreshLayout among
 * the list's ancestors and routes pull-to-refresh to onRefresh. setItems ends the refresh spinner.
 * A like updates the bean in place before onPraise is called, so the callback and any later rebind
 * see the new state.
 */
package com.lanlatra.video.modules.community.adapter

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.loadImage
import com.lanlatra.video.modules.community.bean.TopicCommentListBean
import com.lanlatra.video.modules.community.util.likeCountFormat
import com.lanlatra.video.modules_community.R

/**
 * 话题评论：点赞在本地改状态和数量后交给 onPraise；自己的评论可删除
 */
class TopicCommentAdapter(private val onPraise: (TopicCommentListBean) -> Unit) :
    BaseRecyclerViewAdapter<TopicCommentListBean>() {

    interface OnDeleteListener {
        fun onDelete(bean: TopicCommentListBean)
    }

    private var onDeleteListener: OnDeleteListener? = null

    private var onRefresh: (() -> Unit)? = null

    private var refreshLayout: SwipeRefreshLayout? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }

    /** 下拉刷新时回调 */
    fun setOnRefresh(listener: () -> Unit) {
        onRefresh = listener
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // 外层最近的下拉刷新
        generateSequence(recyclerView.parent) { it.parent }.filterIsInstance<SwipeRefreshLayout>().firstOrNull()?.let { layout ->
            refreshLayout = layout
            getLoadMoreView().bindSwipeRefreshLayout(layout)
            // setOnRefreshListener keeps a single listener, so this replaces any listener already
            // on the layout.
            layout.setOnRefreshListener { onRefresh?.invoke() }
        }
    }

    override fun setItems(list: Collection<TopicCommentListBean>?) {
        // Any new list, even an empty or null one, stops the spinner.
        refreshLayout?.isRefreshing = false
        super.setItems(list)
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_topic_comment

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: TopicCommentListBean) {
        holder.getView<android.widget.ImageView>(R.id.iv_avatar).loadImage(item.avatar) {
            centerCrop().placeholder(R.drawable.ic_default_head_img)
        }
        holder.setText(R.id.tv_nickname, item.nickname)
        // time is in seconds and is scaled to milliseconds for formatting, e.g. 90 becomes 90,000.
        holder.setText(R.id.tv_time, TimeUtil.format(item.time * 1000))
        holder.setText(R.id.tv_content, item.content)
        val like = holder.getView<CheckBox>(R.id.cb_like)
        // Only status 1 shows as liked; 2 or any other value shows as unliked.
        like.isChecked = item.status == 1
        like.text = item.likeCount.likeCountFormat()
        // A click listener is used rather than a checked-change listener, so setting isChecked
        // during bind does not fire onPraise; by the time onClick runs, the box has already
        // toggled.
        like.setOnClickListener {
            item.status = if (like.isChecked) 1 else 2
            // For example, with 9 likes, checking gives status 1 and count 10, and unchecking
            // again gives status 2 and count 9.
            item.likeCount += if (like.isChecked) 1 else -1
            like.text = item.likeCount.likeCountFormat()
            onPraise(item)
        }
        // Shown only to a signed-in user whose id equals the comment's uid; set on every bind
        // because rows are recycled.
        holder.setVisibility(
            R.id.iv_delete,
            if (User.isLogin() && User.getInstance().id == item.uid) View.VISIBLE else View.GONE
        )
        // Rebinding replaces this listener, so a recycled row deletes the bean it currently shows.
        holder.setOnClickListener(R.id.iv_delete, View.OnClickListener { onDeleteListener?.onDelete(item) })
    }
}
