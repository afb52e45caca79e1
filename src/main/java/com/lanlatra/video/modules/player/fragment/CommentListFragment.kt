/*
 * Shows a video's comments as a paged list that can be sorted by popularity or by time, and lets
 * the user like, reply to, delete and publish comments. onRootViewCreated connects the adapter
 * callbacks to the presenter. onDetailLoaded sets videoId and starts a refresh, and it runs again
 * on each User event. loadComments asks the presenter for a page, and the presenter answers
 * through the CommentView callbacks. The fields page, needRefresh and orderByHot together decide
 * which page is requested and whether a result replaces the list or is appended to it. The host
 * activity must implement VideoDetailSource before the root view is created.
 */
package com.lanlatra.video.modules.player.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.DialogUtils
import com.lanlatra.basic.fragment.BaseFragment
import com.bumptech.glide.Glide
import com.lanlatra.basic.global.GlobalObserver
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.removeFirstMatch
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.video.chatroom.CommentContract
import com.lanlatra.video.chatroom.CommentPresenter
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore
import com.lanlatra.video.modules.player.dialog.CommentPublishDialog
import com.lanlatra.video.modules.player.dialog.CommentEditDialog
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.detail.adapter.CommentAdapter
import com.lanlatra.video.player.detail.VideoDetailCallback
import com.lanlatra.video.player.detail.VideoDetailSource
import com.lanlatra.widget_lib.RefreshLayoutHelper
import app.view.bind.ext.bindView

@PresenterBinding(CommentContract::class)
class CommentListFragment : BaseFragment(R.layout.fragment_video_comment_list), CommentView,
    View.OnClickListener, VideoDetailCallback {

    private val tvCommentEdit by bindView<TextView>(R.id.tv_comment_edit)
    private val tvCommentTime by bindView<TextView>(R.id.tv_comment_time)
    private val rvComment by bindView<RecyclerView>(R.id.rv_comment)
    private val llOrderContainer by bindView<LinearLayout>(R.id.ll_order_container)
    private val ivHeadImg by bindView<ImageView>(R.id.iv_head_img)
    private val srlRefresh by bindView<SwipeRefreshLayout>(R.id.srl)
    /**
     * When both arguments are present, the comment takes precedence over the reply. Its id and
     * current like status are sent to the presenter.
     */
    private val commentAdapter = CommentAdapter({ comment, replyBean ->
        if (comment != null) {
            presenter.likeComment(comment.getId(), comment.getLikeStatus())
        } else if (replyBean != null) {
            presenter.likeReply(replyBean.getId(), replyBean.getLikeStatus())
        }
    }, this)

    /**
     * The layout params are cast to LinearLayout.LayoutParams, so srlRefresh must sit in a
     * LinearLayout. Weight 1 with height 0 makes it fill the remaining height. Its first access,
     * in onRootViewCreated, already shows the loading view.
     */
    private val statusLayout by lazy {
        StatusLayout.createDefaultStatusLayout(srlRefresh).apply {
            (layoutParams as LinearLayout.LayoutParams).apply {
                weight = 1F
                height = 0
            }
            //进入界面时就展示加载视图
            showLoading()
        }
    }
    private val presenter by lazyPresenter<CommentPresenter>()

    /**
     * 评论是否按热度排序
     */
    private var orderByHot = true

    /**
     * This is the next page to request when appending. It is reset to 1 by reloads and successful
     * refreshes, and it only advances after a page that is not the last.
     */
    private var page = 1

    /**
     * This stays 0 until onDetailLoaded copies it from the detail. Both the comment request and
     * the publish dialog use it.
     */
    private var videoId: Int = 0
        set(value) {
            field = value
        }

    /**
     * While this is true, loadComments requests page 1 and onCommentsLoaded replaces the list
     * instead of appending. Only a successful load clears it, so after a failed refresh the next
     * load retries page 1.
     */
    private var needRefresh = false

    /**
     * This is handed to the publish dialog together with its score, which defaults to 0 when null.
     * The publish callback replaces it, and a logged-out detail load clears it.
     */
    private var selectedComment: Comment? = null

    override fun getHostFragment(): Fragment {
        return this
    }

    override fun onRootViewCreated() {
        rvComment.adapter = commentAdapter
        // A null content is sent as an empty string. isComment chooses between a top-level comment
        // and a reply.
        commentAdapter.setOnPublishListener { id, targetId, content, isComment ->
            if (isComment) {
                presenter.publishComment(id, targetId, content ?: "")
            } else {
                presenter.publishReply(id, targetId, content ?: "")
            }
        }
        // A null reply means the whole comment is deleted by id. The full reply object is passed
        // so onDeleteReplySuccess can reach its parent comment.
        commentAdapter.setOnDeleteListener { comment, replyBean ->
            if (replyBean == null) {
                presenter.deleteComment(comment.getId())
            } else {
                presenter.deleteReply(replyBean)
            }
        }
        commentAdapter.setOnLoadMoreRepliesListener {
            // The order is encoded as 2 for popularity and 1 for time, the same mapping
            // loadComments sends as a string.
            presenter.loadMoreReplies(it, if (orderByHot) 2 else 1)
        }
        // Replying requires login. The hint names the reply's author when replying to a reply, and
        // the comment's author otherwise.
        commentAdapter.setOnReplyListener { comment, replyBean ->
            if (User.isLogin()) {
                CommentEditDialog(
                    context,
                    comment.getId(),
                    replyBean?.getId(),
                ) {
                    context.showToast(R.string.publish_comment_success)
                }.apply {
                    val username = if (replyBean == null) {
                        comment.getNickname()
                    } else replyBean.getNickname()
                    setInputHint("回复@$username")
                }.also(DialogUtils::show)
            } else {
                context.startLogin()
            }
        }
        // Throws ClassCastException unless the host activity implements VideoDetailSource. The
        // detail reaches this tab through VideoDetailWithTabFragment.
        val videoDetailActivity = activity as VideoDetailSource
        // Each User event re-runs onDetailLoaded so the avatar and list follow login changes.
        // Nothing happens while the host has no detail yet.
        GlobalObserver.observe(this, User::class.java, { _: User? ->
            val videoDetail = videoDetailActivity.videoDetail
            videoDetail?.let(::onDetailLoaded)
        }, false)
        tvCommentEdit.setOnClickListener(this)

        // Pull-to-refresh sets needRefresh, so page 1 is fetched and replaces the current items.
        srlRefresh.apply {
            RefreshLayoutHelper.setOnRefreshListener(this) {
                needRefresh = true
                loadComments()
            }
        }
        statusLayout.setRetryOnClickListener {
            loadComments()
        }
        commentAdapter.setOnLoadMoreListener {
            loadComments()
        }
        // The list starts sorted by popularity.
        selectOrder(true)

        // Child index 1 selects time order and every other child selects popularity. Tapping the
        // already selected child does nothing; any other child reloads from page 1.
        llOrderContainer.apply {
            for (index in 0 until childCount) {
                getChildAt(index)
                    .setOnClickListener {
                        if (!it.isSelected) {
                            selectOrder(index != 1)
                            reloadComments()
                        }
                    }
            }
        }
    }

    /**
     * needRefresh is not set here, so the result takes the append path into the emptied adapter.
     * Because page is 1, the header placeholder is still added.
     */
    private fun reloadComments() {
        commentAdapter.getLoadMoreView().reset()
        commentAdapter.setDataChanged(true)
        commentAdapter.clear()
        page = 1
        statusLayout.showLoading()
        loadComments()
    }

    /**
     * A false flag leaves the list as it is.
     */
    override fun onCommentsChanged(changed: Boolean) {
        if (changed) {
            reloadComments()
        }
    }

    /**
     * Glide's clear cancels any pending avatar load, so a late response cannot overwrite the
     * default image set next.
     */
    override fun onDetailLoaded(videoDetail: IVideoDetail) {
        if (User.isLogin()) {
            ivHeadImg.loadImage(User.getInstance().getAvatar()) {
                circleCrop().placeholder(R.drawable.ic_default_head_img)
            }
        } else {
            Glide.with(ivHeadImg)
                .clear(ivHeadImg)
            ivHeadImg.setImageResource(R.drawable.ic_default_head_img)
        }
        videoId = videoDetail.getVideoId()
        if (!User.isLogin()) {
            statusLayout.showContent()
            setSelectedComment(null)
        } else {
            statusLayout.showLoading()
        }
        // Together with clearing the adapter, this makes the response replace the list starting
        // from page 1.
        needRefresh = true
        commentAdapter.clear()
        commentAdapter.getLoadMoreView().reset()
        statusLayout.showLoading()
        loadComments()
    }

    /**
     * Children 0 and 1 of the container must exist. Exactly one of them is marked selected, and
     * the adapter is told the same order.
     */
    private fun selectOrder(isHot: Boolean) {
        orderByHot = isHot
        if (isHot) {
            llOrderContainer.getChildAt(0).isSelected = true
            llOrderContainer.getChildAt(1).isSelected = false
        } else {
            llOrderContainer.getChildAt(0).isSelected = false
            llOrderContainer.getChildAt(1).isSelected = true
        }
        commentAdapter.setOrderByHot(isHot)
    }


    /**
     * Pages hold 20 items. For example, after pages 1 and 2 arrive and neither is the last, page
     * is 3 and the next load-more requests page 3.
     */
    protected fun loadComments() {
        presenter.loadCommentList(
            videoId,
            if (needRefresh) {
                //重置加载更多状态
                commentAdapter.getLoadMoreView().reset()
                1
            } else page,
            20,
            if (orderByHot) "2" else "1",
        )
    }

    override fun onCommentsLoaded(success: Boolean, pageBean: BasePageBean<Comment>?) {
        if (success && pageBean != null) {
            statusLayout.showContent()
            (parentFragment as? VideoDetailWithTabFragment)?.setCommentCount(pageBean.getTotal())
            val comments = pageBean.getList()
            // When the adapter has a header, an empty Comment is put at index 0 of the first page
            // as its placeholder. A null or empty page becomes a new list holding only that entry.
            val beans = if (commentAdapter.hasHeader() && (needRefresh || page == 1)) {
                (if (comments.isNullOrEmpty()) ArrayList() else comments).apply {
                    add(0, Comment())
                }
            } else comments
            // A refresh resets page before the increment below. So a refreshed first page that is
            // not the last leaves page at 2.
            if (needRefresh) {
                page = 1
                commentAdapter.setItems(beans)
                needRefresh = false
            } else {
                commentAdapter.addAll(beans)
            }
            // Emptiness is checked after the placeholder may have been added, and the empty view
            // replaces the list.
            if (commentAdapter.isEmpty()) {
                //空数据
                statusLayout.showEmpty()
            } else {
                if (pageBean.isLastPage()) {
                    commentAdapter.getLoadMoreView().loadMoreEnd()
                } else {
                    page++
                    commentAdapter.getLoadMoreView().loadMoreComplete()
                }
            }
        } else {
            // A failure with nothing shown switches to the full error view, whose retry calls
            // loadComments. Otherwise only the load-more footer reports the failure.
            if (commentAdapter.isEmpty()) {
                statusLayout.showError()
            } else {
                commentAdapter.getLoadMoreView().loadMoreFail()
            }
        }
        // The refresh spinner is stopped after every outcome, success or failure.
        srlRefresh.isRefreshing = false
    }


    fun setSelectedComment(comment: Comment?) {
        this.selectedComment = comment
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onMoreRepliesLoaded(replyMore: CommentReplyMore, datas: List<CommentReply>, isEnd: Boolean) {
        // The count is taken before appending, so the difference afterwards is the number of newly
        // added rows.
        val itemCountBeforeAdd = replyMore.getItemCount()
        //添加到子view的items列表中
        replyMore.getReplies().let {
            // firstItem records whether no replies were expanded before this batch. If the list is
            // null, a new one is created and stored on replyMore before datas are added.
            val firstItem = it.isNullOrEmpty()
            (it ?: ArrayList<CommentReply>()
                .also(replyMore::setReplies))
                .addAll(datas)
            // At the end, page goes back to 1 and isLoadEnd blocks further loading; otherwise the
            // next request asks for the following page.
            if (isEnd) {
                replyMore.page = 1
                replyMore.isLoadEnd = true
            } else {
                replyMore.page++
            }
            replyMore.loading = false
            replyMore.expansioned = true
            commentAdapter.setDataChanged(true)
            val firstReplyPosition = replyMore.firstReplyPosition
            val itemCountAfterAdd = replyMore.getItemCount()

            // A full refresh is used when the row position is unknown (-1) or no rows were added.
            if (firstReplyPosition == -1 || itemCountAfterAdd <= itemCountBeforeAdd) {
                commentAdapter.notifyDataSetChanged()
            } else {
                //刷新原有的回复项并插入新加载的回复
                commentAdapter.runAfterUpdate {
                    if (firstItem) {
                        commentAdapter.notifyItemRangeChanged(
                            firstReplyPosition,
                            itemCountBeforeAdd
                        )
                    }
                    commentAdapter.notifyItemChanged(firstReplyPosition + itemCountBeforeAdd)
                    commentAdapter.notifyItemRangeInserted(
                        firstReplyPosition + itemCountBeforeAdd,
                        itemCountAfterAdd - itemCountBeforeAdd,
                    )
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onReplyMoreUpdated(replyMore: CommentReplyMore) {
        replyMore.loading = false
        commentAdapter.notifyDataSetChanged()
    }

    override fun onDeleteReplySuccess(replyBean: CommentReply) {

        // The comment's reply count is lowered by one before the lists are updated.
        replyBean.comment.setReplyCount(replyBean.comment.getReplyCount() - 1)

        // This branch handles the case where no replies have been expanded and nothing is cached.
        // The reply is removed from the comment's own list by equals, and from the other lists by
        // matching id.
        if (replyBean.comment.getReplyMore().getReplies()
                .isNullOrEmpty() && replyBean.comment.getReplyMore().replyListCache
                .isNullOrEmpty()
        ) {
            //"查看更多..."的列表和缓存列表均为空
            replyBean.comment.getReplies()?.remove(replyBean)
            replyBean.comment.getReplyMore().replyListCache?.removeFirstMatch {
                it.getId() == replyBean.getId()
            }
            replyBean.comment.getReplyMore().getReplies().let {
                if (it == null) {
                    commentAdapter.setDataChanged(true)
                    commentAdapter.notifyDataSetChanged()
                } else {
                    it.removeFirstMatch { reply ->
                        reply.getId() == replyBean.getId()
                    }
                    commentAdapter.setDataChanged(true)
                    commentAdapter.notifyDataSetChanged()
                }
            }
        } else {
            // In the other branch, the comment's reply list is matched by id, while the cache and
            // the shown list use remove, which matches by equals.
            replyBean.comment.getReplies()?.let {
                //移除子全部
                it.removeFirstMatch { reply ->
                    reply.getId() == replyBean.getId()
                }
            }
            //移除缓存
            val replyListCache = replyBean.comment.getReplyMore().replyListCache
            replyListCache?.remove(replyBean)
            //移除要展示的
            replyBean.comment.getReplyMore().getReplies()?.remove(replyBean)

            // Both branches end with setDataChanged and a full redraw.
            commentAdapter.setDataChanged(true)
            commentAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // With request code 102, RESULT_OK carries an updated Comment under "comment". Result code
        // 11 triggers a full reload, and every other result code is ignored.
        if (requestCode == 102) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val newComment = data?.getParcelableExtra<Comment>("comment")
                    newComment?.let {
                        // The like status, like count and reply count are copied onto the item
                        // with the same id. When no item matches, the method returns without
                        // redrawing.
                        commentAdapter.getItems().filterIsInstance<Comment>().find { item ->
                            item.getId() == it.getId()
                        }?.apply {
                            setLikeStatus(it.getLikeStatus())
                            setLikeCount(it.getLikeCount())
                            setReplyCount(it.getReplyCount())
                        } ?: return
                        commentAdapter.notifyDataSetChanged()
                    }
                }
                11 -> {
                    reloadComments()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_comment_edit -> {
                // Publishing requires login. Because create may return null, the listener and show
                // calls are skipped in that case.
                if (User.isLogin()) {
                    CommentPublishDialog.create(context, selectedComment, selectedComment?.getScore() ?: 0F, videoId) {
                        // The published comment becomes the selected one, and the list is
                        // refreshed from page 1.
                        setSelectedComment(it)
                        needRefresh = true
                        loadComments()
                    }?.apply {
                        // A dismiss without publishing saves selectedComment as a draft.
                        setOnDismissListener {
                            if (!isPublished()) {
                                saveDraft(selectedComment)
                            }
                        }
                    }?.show()
                } else {
                    context.startLogin()
                }
            }
        }
    }
}
