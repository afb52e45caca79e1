/*
 * Shows one comment with the video it belongs to and a paged list of its replies, and lets the
 * user like, reply to, report or delete it. attachPresenter asks the presenter for the comment
 * detail; onVideoLoaded fills the header and starts the first reply request, and onRepliesLoaded
 * fills the adapter and advances page, which the load-more listener then reads. Pull-to-refresh
 * and a newly published comment set refreshing, so the next request starts at page 1 and replaces
 * the list. A like toggled here sets changed, and finish hands the new like state back to the
 * caller as an activity result.
 */
package com.lanlatra.video.modules.player.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.BottomMenuDialog
import com.lanlatra.basic.dialog.DialogUtils
import com.bumptech.glide.Glide
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.StatusBarUtil
import com.lanlatra.basic.network.NetworkUtils
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.ViewUtils
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.basic.util.setPaddingTop
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.CoverImageView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.chatroom.CommentContract
import com.lanlatra.video.chatroom.CommentPresenter
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore
import com.lanlatra.video.modules.player.bean2.CommentVideoBean
import com.lanlatra.video.modules.player.dialog.CommentEditDialog
import com.lanlatra.video.modules.player.dialog.CommentPublishDialog
import com.lanlatra.video.modules.player.utils.ReportDialogUtils
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.detail.adapter.CommentAdapter
import com.lanlatra.widget_lib.RefreshLayoutHelper

/**
 * Serves as its own click listener and as the CommentView that the presenter calls back with
 * results.
 */
@Route(path = "/square/video_comment")
@PresenterBinding(CommentContract::class)
class SquareCommentActivity : BaseActivity(R.layout.activity_comment), View.OnClickListener,
    CommentView {

    private val toolbarLayout by lazy { findViewById<LinearLayout>(R.id.ll_toolbar) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val avatar by lazy { findViewById<CoverImageView>(R.id.iv_avatar) }
    private val headImage by lazy { findViewById<ImageView>(R.id.iv_head_img) }
    private val commentFrame by lazy { findViewById<FrameLayout>(R.id.fl_comment) }
    private val replyLayout by lazy { findViewById<LinearLayout>(R.id.ll_reply) }
    private val nickname by lazy { findViewById<TextView>(R.id.tv_nickname) }
    private val time by lazy { findViewById<TextView>(R.id.tv_time) }
    private val comment by lazy { findViewById<TextView>(R.id.tv_comment) }
    private val vodPic by lazy { findViewById<CoverImageView>(R.id.iv_vod_pic) }
    private val vodName by lazy { findViewById<TextView>(R.id.tv_vod_name) }
    private val actor by lazy { findViewById<TextView>(R.id.tv_actor) }
    private val count by lazy { findViewById<TextView>(R.id.tv_count) }
    private val videoBg by lazy { findViewById<CoverImageView>(R.id.iv_video_bg) }
    private val refreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.srl) }
    private val commentList by lazy { findViewById<RecyclerView>(R.id.rv_comment) }
    private val likeBox by lazy { findViewById<CheckBox>(R.id.cb_comment_like) }
    private val statusLayout by lazy { StatusLayout.createDefaultStatusLayout(refreshLayout) }
    /**
     * Defaults to -1 when the extra is absent. It identifies the comment in every presenter
     * request and in the returned result.
     */
    private val commentId by lazy { intent.getIntExtra("comment_id", -1) }

    private val presenter: CommentPresenter by lazyPresenter()

    /**
     * Set only by a like toggle sent from this screen. finish reads it to decide whether to return
     * RESULT_OK, and a successful delete clears it.
     */
    private var changed = false
    /**
     * Stays null until onVideoLoaded runs. Until then, the owner check, the report dialog and the
     * like box fall back or do nothing.
     */
    private var video: CommentVideoBean? = null
    private var refreshing = false
    /**
     * Holds the loaded comment's vodId. It is used to open the player detail screen and the
     * publish dialog.
     */
    private var videoId: Int = 0
    /**
     * The next reply page to request. It starts at 1 and onRepliesLoaded increases it after every
     * page that is not the last.
     */
    private var page = 1
    private val sort = 2

    /**
     * Like callback from the list. The comment branch is tested first, so if both arguments are
     * non-null, only the comment is liked.
     */
    private val adapter = CommentAdapter(
        { comment, commentReply ->
            when {
                comment != null -> {
                    presenter.likeComment(comment.id, comment.likeStatus)
                }
                commentReply != null -> {
                    presenter.likeReply(commentReply.id, commentReply.likeStatus)
                }
            }
        },
        this
    )

    /**
     * Deletes the whole comment by commentId. The result arrives in onDeleteComment.
     */
    private fun showDeleteDialog() {
        val dialog = BottomMenuDialog(context)
        val item = BottomMenuDialog.Item()
        item.setText(R.string.delete)
        item.setOnClickListener {
            dialog.dismiss()
            presenter.deleteComment(commentId)
        }
        dialog.addItem(item)
        DialogUtils.show(dialog)
    }

    /**
     * A logged-in user gets exactly one menu item: delete for their own comment, report for anyone
     * else's. Otherwise the login screen opens.
     */
    fun showMoreMenu() {
        if (User.isLogin()) {
            val dialog = BottomMenuDialog(context)
            // Evaluates to false while video is null, so before loading the menu offers report.
            val isCommentOwner = video?.run { User.getInstance().id == userId } == true
            if (isCommentOwner) {
                val item = BottomMenuDialog.Item()
                item.setText("删除")
                item.setOnClickListener {
                    dialog.dismiss()
                    showDeleteDialog()
                }
                dialog.addItem(item)
            } else {
                val item = BottomMenuDialog.Item()
                item.setText("举报")
                item.setOnClickListener {
                    dialog.dismiss()
                    showReportDialog()
                }
                dialog.addItem(item)
            }
            dialog.show()
        } else {
            context.startLogin()
        }
    }


    /**
     * 显示评论举报弹框
     */
    fun showReportDialog() {
        val commentDialog = ReportDialogUtils.createReportDialog(context)
        commentDialog.setOnItemClickListener { _, item ->
            val reportType = item.id
            // Nothing is reported until the comment has loaded, and null content is sent as an
            // empty string. The dialog is dismissed either way.
            video?.let {
                presenter.reportComment(it.id, reportType, it.content ?: "")
            }
            commentDialog.dismiss()
        }
        commentDialog.show()
    }

    /**
     * Fills the header from the loaded comment and then requests the first page of replies. The
     * viewer's own avatar is shown only when logged in.
     */
    override fun onVideoLoaded(commentVideoBean: CommentVideoBean) {
        video = commentVideoBean
        if (User.isLogin()) {
            headImage.loadImage(User.getInstance().avatar) {
                circleCrop().placeholder(R.drawable.ic_default_head_img)
            }
        } else {
            // Clearing the view cancels any pending Glide load into it, so an earlier request
            // cannot later overwrite the default image.
            Glide.with(headImage).clear(headImage)
            headImage.setImageResource(R.drawable.ic_default_head_img)
        }
        avatar.loadImage(commentVideoBean.avatar) {
            circleCrop().placeholder(R.drawable.ic_default_head_img)
        }
        vodPic.loadImage(commentVideoBean.vodPic) {
            centerCrop().placeholder(context.placeholderDrawable())
        }
        nickname.text = commentVideoBean.nickname
        comment.text = commentVideoBean.content
        vodName.text = commentVideoBean.vodName
        actor.text = commentVideoBean.vodActor
        // createTime is multiplied by 1000 before formatting, so it is read as seconds.
        time.text = TimeUtil.format(commentVideoBean.createTime * 1000)
        likeBox.isChecked = commentVideoBean.likeStatus == 1
        likeBox.text = commentVideoBean.likeCount.toString()
        videoId = commentVideoBean.vodId
        loadReplies(commentVideoBean.vodId)
    }

    /**
     * With refreshing set, the list is replaced and page goes back to 1; otherwise items are
     * appended. On the first load, page 1 arrives, is appended and page becomes 2, which the
     * load-more listener requests next.
     */
    override fun onRepliesLoaded(list: List<CommentReply>, noMore: Boolean, total: Int) {
        statusLayout.showContent()
        count.text = "全部回复${total}"
        if (refreshing) {
            page = 1
            adapter.setItems(list)
            refreshing = false
        } else {
            adapter.addAll(list)
        }
        // An empty adapter on the last page shows the empty state. A non-empty one shows the end
        // footer instead of requesting more.
        if (noMore) {
            if (adapter.isEmpty()) {
                statusLayout.showEmpty()
            } else {
                adapter.getLoadMoreView().loadMoreEnd()
            }
        } else {
            page++
            adapter.getLoadMoreView().loadMoreComplete()
        }
        refreshLayout.isRefreshing = false
    }

    /**
     * A refresh asks for page 1 and resets the load-more footer, but page itself is only reset
     * when the response arrives in onRepliesLoaded.
     */
    fun loadReplies(videoId: Int) {
        var tmpPage = page
        if (refreshing) {
            tmpPage = 1
            adapter.getLoadMoreView().reset()
        }
        presenter.loadReplies(commentId, tmpPage, 10, sort)
    }

    /**
     * When changed is set, the caller receives the comment id and the current checked state of the
     * like box.
     */
    override fun finish() {
        if (changed) {
            val intent = Intent()
            intent.putExtra("square_list_id", commentId)
            intent.putExtra("square_list_type", likeBox.isChecked)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onReplyMoreUpdated(replyMore: CommentReplyMore) {
        replyMore.loading = false
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_avatar -> {
               // The personal page opens only when it is not disabled in config and the comment
               // has loaded.
               if( !ConfigBean.getInstance().isPersonalPageDisabled())  {
                   video?.let {
                       ARouter.getInstance().build("/user/personal_page")
                           .withInt("user_id", it.userId)
                           .navigation()
                   }
               }
            }

            R.id.et_comment_edit -> {
                if (User.isLogin()) {
                    CommentPublishDialog.create(
                        context,
                        null,
                        0f,
                        videoId
                    ) {
                        // After a publish, the replies reload from page 1 and replace the list.
                        refreshing = true
                        loadReplies(videoId)
                    }?.run {
                        setOnDismissListener {
                            // On dismiss without publishing, the dialog's saveDraft is called with
                            // null.
                            if (!isPublished()) saveDraft(null)
                        }
                        show()
                    }
                } else {
                    context.startLogin()
                }
            }

            R.id.iv_mulit -> {
                showMoreMenu()
            }

            // A CheckBox flips its checked state before the click listener runs, so isChecked here
            // is already the state the user wants.
            R.id.cb_comment_like -> {
                val box = v as CheckBox
                if (User.isLogin()) {
                    // If the comment has not loaded, the trailing toggle flips the box back,
                    // undoing the click.
                    video?.let {
                        if (NetworkUtils.isNetworkAvailable()) {
                            // The UI is updated optimistically before the request. For example,
                            // checking the box with likeCount 5 sets likeStatus 1 and shows 6.
                            // Unchecking sets likeStatus 2 and subtracts one.
                            it.likeStatus = if (box.isChecked) 1 else 2
                            box.isChecked = it.likeStatus == 1
                            if (box.isChecked) {
                                it.likeCount = it.likeCount + 1
                            } else {
                                // Clamped so that unliking at a count of 0 stays at 0.
                                it.likeCount = (it.likeCount - 1).coerceAtLeast(0)
                            }
                            box.text = ReportDialogUtils.formatLikeCount(it.likeCount)
                            changed = true
                            presenter.likeComment(it.id, it.likeStatus)
                        } else {
                            // With no network, the box is set back to the stored like state and
                            // nothing is sent.
                            box.isChecked = it.likeStatus == 1
                            context.showToast(R.string.request_network_default_error_msg)
                        }
                    } ?: box.toggle()
                } else {
                    // A logged-out user cannot like, so the box is unchecked again and the login
                    // screen opens.
                    box.isChecked = false
                    context.startLogin()
                }
            }

            R.id.iv_video_bg -> {
                ARouter.getInstance().build("/player/detail")
                    .withString("video_id", videoId.toString())
                    .navigation()
            }
        }
    }

    override fun onDeleteComment(success: Boolean) {
        if (success) {
            // changed is cleared so that finish does not replace result code 11 with RESULT_OK.
            changed = false
            setResult(11)
            finish()
        }
    }

    override fun onDeleteReplySuccess(replyBean: CommentReply) {
        adapter.removeItem(replyBean)
    }

    override fun attachPresenter() {
        // Also serves as the retry action. It reloads the comment, and onVideoLoaded then reloads
        // the replies.
        presenter.loadCommentDetail(commentId)
    }

    override fun detachPresenter() {
        // Called after attachPresenter in the base class's lifecycle (per its name). Binds the
        // back button, offsets the toolbar for the status bar, attaches the adapter and registers
        // all list, refresh and click listeners.
        bindBackPressView(R.id.ib_back)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewUtils.setTopMargin(toolbar, StatusBarUtil.getStatusBarHeight(this))
            toolbarLayout.setPaddingTop(StatusBarUtil.getStatusBarHeight(this))
            // Posted so it runs after layout. Before layout, replyLayout.measuredHeight would
            // still be 0.
            replyLayout.post { ViewUtils.setBottomPadding(commentList, replyLayout.measuredHeight) }
        }
        commentList.adapter = adapter
        // Reports raised from list rows go to the reply or comment endpoint depending on isReply,
        // with null content sent as an empty string.
        adapter.setOnReportListener { id, reason, content, isReply ->
            if (isReply) {
                presenter.reportReply(id, reason, content ?: "")
            } else {
                presenter.reportComment(id, reason, content ?: "")
            }
        }
        adapter.setOnReplyOperateListener { commentReply -> presenter.deleteReply(commentReply) }
        adapter.setOnLoadMoreListener {
            // Uses the page that onRepliesLoaded last advanced, with the same (10, sort)
            // arguments as loadReplies.
            presenter.loadReplies(commentId, page, 10, sort)
        }
        // Replying to a reply needs login. The dialog gets both the comment id and the reply id,
        // and its prefilled hint names the person being answered.
        adapter.setOnReplyClickListener { simpleCommentReply ->
            if (User.isLogin()) {
                val dialog = CommentEditDialog(
                    context,
                    commentId,
                    simpleCommentReply.id
                ) {
                    // A successful reply only shows a toast; the reply list is not reloaded.
                    context.showToast(R.string.publish_comment_success)
                }
                dialog.setInputHint("回复@${simpleCommentReply.nickname}")
                DialogUtils.show(dialog)
            } else {
                context.startLogin()
            }
        }
        // Pull-to-refresh marks refreshing so the request and the response handling both treat it
        // as page 1.
        RefreshLayoutHelper.setOnRefreshListener(refreshLayout) {
            refreshing = true
            loadReplies(videoId)
        }
        // The empty-state and list retry actions both restart from the comment detail request.
        statusLayout.setRetryOnClickListener { attachPresenter() }
        adapter.setOnRetryListener { attachPresenter() }
        setOnClickListenerById(R.id.et_comment_edit, this)
        setOnClickListenerById(R.id.iv_mulit, this)
        setOnClickListenerById(R.id.cb_comment_like, this)
        videoBg.setOnClickListener(this)
        avatar.setOnClickListener(this)
    }
}
