/*
 * Shows one comment as a header above a paged list of its replies, and lets the user reply, like,
 * delete or report. detachPresenter reads the Comment from a parcelable intent extra and wires up
 * the adapter, status layout, input bar and user observers. attachPresenter asks the presenter for
 * a page of replies, and the CommentView callbacks feed the results back. The page and refreshing
 * fields decide whether a result replaces the list or extends it, and replying, replyId and
 * replyUser decide what a published reply targets. When the screen closes, finish uses the
 * dataChanged and commentDeleted flags to choose which result goes back to the caller.
 */
package com.lanlatra.video.modules.player.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.BottomMenuDialog
import com.lanlatra.basic.global.GlobalObserver
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.KeyboardUtil
import com.lanlatra.basic.util.SimpleTextWatcher
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.getDrawableCompat
import com.lanlatra.basic.util.removeFromParent
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.SimpleTextView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.chatroom.CommentContract
import com.lanlatra.video.chatroom.CommentPresenter
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.utils.ReportDialogUtils
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.ui.comment.adapter.SubCommentAdapter
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/player/comment_replies")
@PresenterBinding(CommentContract::class)
class VideoSubCommentListActivity : BaseActivity(), CommentView {
    override fun isStatusBarTransparent(): Boolean = false

    private val emptyContainer: LinearLayout by bindView(R.id.ll_empty_container)
    private val commentList: RecyclerView by bindView(R.id.rv_comment)
    private val inputLayout: LinearLayout by bindView(R.id.ll_input)
    private val inputEdit: EditText by bindView(R.id.et_input)
    private val sendView: SimpleTextView by bindView(R.id.tv_send)
    private val likeBox: CheckBox by bindView(R.id.cb_like)
    private val statusLayout: StatusLayout by bindView(R.id.sl)
    private val scrollView: NestedScrollView by bindView(R.id.nsv)
    /**
     * Wraps the header layout once. The status listener moves this same view between the adapter
     * and emptyContainer, so it has to stay a single instance.
     */
    private val headerHolder: BaseViewHolder by lazy { BaseViewHolder(findViewById(R.id.cl_comment_header)) }
    /**
     * The bounds are set to 12dp square because setCompoundDrawables draws a drawable at its own
     * bounds, not at its intrinsic size.
     */
    private val writeIcon by lazy { context.getDrawableCompat(R.drawable.icon_comment_write).apply { val size = context.dpToPx(12f); setBounds(0, 0, size, size) } }
    /**
     * This is the reply target. publishReply sends replyId as the parent reply only while replying
     * is true, and replyUser only feeds the input hint.
     */
    private var replyId: Int? = null
    private var replyUser: CommentReply.ReplyUser? = null
    private var replying = false
    private lateinit var adapter: SubCommentAdapter
    /**
     * This is the next page to request. reloadComments resets it to 1, and it grows only after a
     * page arrives that is not the last.
     */
    private var page = 1
    private val presenter: CommentPresenter by lazyPresenter()
    /**
     * Set by like, publish and delete changes. finish uses it to return the updated comment.
     */
    private var dataChanged = false

    /**
     * Takes precedence over dataChanged in finish, which then returns result code 11 with only the
     * comment id.
     */
    private var commentDeleted = false

    /**
     * 评论
     */
    private lateinit var comment: Comment

    /**
     * When true, the next onRepliesLoaded replaces the list instead of appending to it, then
     * clears this flag.
     */
    private var refreshing = false

    override fun getLayoutResId(): Int = R.layout.activity_sub_comment_list

    override fun detachPresenter() {
        // The extra is required, and a missing comment throws here.
        comment = intent.getParcelableExtra<Comment>("comment")!!
        // Tapping a reply while logged in makes that reply the target. showReplyHint first
        // restores the icon and the like box, then resetReplyState switches to send mode with the
        // replied user's name in the hint.
        adapter = SubCommentAdapter(comment) { commentReply ->
            if (User.isLogin()) {
                this.replyUser = commentReply.user
                this.replying = true
                replyId = commentReply.id
                this@VideoSubCommentListActivity.showReplyHint()
                resetReplyState()
            } else {
                context.startLogin()
            }
        }
        this.bindComment()
        // The bottom like box uses the adapter's like handling. bindComment stores the current
        // comment in its tag.
        likeBox.setOnClickListener(adapter.likeClickListener)
        adapter.setLikeCheckBox(likeBox)
        // Likes on the header comment and likes on replies go to different presenter calls, each
        // passing the item's current likeStatus.
        adapter.setOnLikeClickListener {
            when (it) {
                is Comment -> presenter.likeComment(it.id, it.likeStatus)
                is CommentReply -> presenter.likeReply(it.id, it.likeStatus)
            }
        }
        adapter.setHeaderViewHolderProvider { headerHolder }
        adapter.setOnDeleteReplyListener {
            presenter.deleteReply(it)
        }
        adapter.setOnReportReplyListener { id, type, content ->
            presenter.reportReply(id, type, content)
        }
        commentList.adapter = adapter
        // Load more reuses attachPresenter, which reads page, so it fetches the page after the
        // last one loaded.
        adapter.setOnLoadMoreListener {
            attachPresenter()
        }
        statusLayout.setAnimable(false)
        // For status 0 the header sits inside the RecyclerView as the adapter's header. For any
        // other status the list is hidden and the header view moves into emptyContainer inside the
        // scroll view, so the comment stays visible. removeFromParent is needed because an Android
        // view can have only one parent.
        statusLayout.setOnStatusChangedListener { newStatus ->
            if (newStatus == 0) {
                scrollView.isVisible = false
                commentList.isVisible = true
                if (adapter.headerViewHolder == null) {
                    headerHolder.itemView.removeFromParent()
                    adapter.headerViewHolder = headerHolder
                    adapter.notifyDataSetChanged()
                }
            } else {
                scrollView.isVisible = true
                commentList.isVisible = false
                if (adapter.headerViewHolder != null) {
                    adapter.headerViewHolder = null
                    adapter.notifyDataSetChanged()
                    headerHolder.itemView.removeFromParent()
                    emptyContainer.addView(headerHolder.itemView, 0)
                }
            }
            // The input bar is shown only for statuses 0 and 2.
            inputLayout.isVisible = newStatus == 0 || newStatus == 2
        }
        statusLayout.showLoading()
        statusLayout.setRetryOnClickListener {
            attachPresenter()
        }
        // The keyboard is hidden before publishing, and the input is cleared only in
        // onPublishReplySuccess.
        sendView.setOnClickListener {
            KeyboardUtil.hideSoftInput(inputEdit)
            publishReply()
        }
        setupInputWatcher()
        bindInputClick()
        // On any login change, the input's click behaviour is rebound and the replies reload from
        // page 1.
        GlobalObserver.observe(this, User::class.java, { _: User? ->
            bindInputClick()
            reloadComments()
        })
        // The overflow button offers delete when the comment belongs to the current user and
        // report to anyone else. Logged-out users are sent to login.
        setOnClickListenerById(R.id.iv_multi) {
            if (User.isLogin()) {
                if (comment.userId == User.getInstance().id) {
                    showDeleteDialog(comment)
                } else {
                    showReplyMenu(comment)
                }
            } else {
                startLogin()
            }
        }
        // On logout a liked state is cleared locally and the header is rebound. On login the
        // comment is fetched again and onLoadComment replaces it.
        GlobalObserver.observe(this, User::class.java, { user: User? ->
            if (user == null) {
                if (comment.likeStatus == 1) {
                    comment.likeStatus = 0
                    bindComment()
                }
            } else {
                presenter.loadComment(comment.id)
            }
        }, false)
        // Comment details are fetched at start only for logged-in users. Otherwise the intent's
        // copy is shown as is.
        if (User.isLogin()) {
            presenter.loadComment(comment.id)
        }

        showReplyHint()
    }

    /**
     * Switches the bar to send mode by showing the send button and hiding the like box. The hint
     * changes only when replying is true, so a plain reply keeps the hint set by showReplyHint.
     */
    private fun resetReplyState() {
        if (replying) {
            inputEdit.hint = "回复 ${replyUser?.nickname}"
        }
        sendView.isInvisible = false
        likeBox.isVisible = false
    }

    /**
     * Restores idle mode: the hint addresses the comment's author, the write icon shows, the like
     * box appears and send is hidden. Hiding send with invisible keeps its space.
     */
    private fun showReplyHint() {
        fun String?.hint() = "回复 $this"
        inputEdit.hint = comment.user.nickname.hint()
        inputEdit.setCompoundDrawables(writeIcon, null, null, null)
        sendView.isInvisible = true
        likeBox.isVisible = true
    }

    /**
     * Pushes the current comment into the adapter header and the bottom like box. It runs again
     * whenever comment is replaced or its like status changes.
     */
    private fun bindComment() {
        adapter.setComment(comment)
        adapter.bindHeader(headerHolder)
        likeBox.text = ReportDialogUtils.formatLikeCount(comment.likeCount)
        likeBox.isChecked = comment.likeStatus == 1
        likeBox.tag = comment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 102 returns either RESULT_OK with an updated comment, whose like fields are
        // copied into this one, or result 11. This screen treats 11 as a deletion and passes it on
        // through finish.
        when (requestCode) {
            102 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        data?.getParcelableExtra<Comment>("comment")?.let {
                            comment.likeCount = it.likeCount
                            comment.likeStatus = it.likeStatus
                            adapter.bindHeader(headerHolder)
                            dataChanged = true
                        }
                    }
                    11 -> {
                        commentDeleted = true
                        finish()
                    }
                }
            }
        }
    }

    private fun setupInputWatcher() {
        commentList.viewTreeObserver.addOnGlobalLayoutListener {
            if (statusLayout.status == 0) {
                refreshEmptyState()
            }
        }
        statusLayout.viewTreeObserver.addOnGlobalLayoutListener {
            if (statusLayout.status == 2) {
                refreshEmptyState()
            }
        }
        refreshEmptyState()
        // Send is enabled only for non-blank text, and typing while in idle mode switches to send
        // mode. The watcher is run once by hand, so the button starts disabled when the input is
        // empty.
        val inputWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                sendView.isEnabled = s.isNullOrBlank().not()
                if (!s.isNullOrBlank() && sendView.isInvisible) resetReplyState()
            }
        }
        inputEdit.addTextChangedListener(inputWatcher)
        inputWatcher.afterTextChanged(inputEdit.text)
    }

    private fun refreshEmptyState() {
    }

    /**
     * The values are read up front. replyId is sent only when replying is true, so a leftover
     * replyId is ignored, and null means a reply to the comment itself.
     */
    private fun publishReply() {
        val commentId = comment.id
        val replyId = this.replyId
        val isReplyReply = replying
        val content = inputEdit.text.toString().trim()
        presenter.publishReply(commentId, if (isReplyReply) replyId else null, content)
    }

    /**
     * A deletion wins and returns result 11 with comment_id. Otherwise the full comment returns
     * with RESULT_OK when something changed, and with no change no result is set.
     */
    override fun finish() {
        if (commentDeleted) {
            val intent = Intent()
            intent.putExtra("comment_id", comment.id)
            setResult(11, intent)
        } else if (dataChanged || comment.changed) {
            val intent = Intent()
            intent.putExtra("comment", comment)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    /**
     * An empty list shows the error page, whose retry calls attachPresenter. When items are
     * already shown, only the load-more footer reports the failure.
     */
    override fun onLoadRepliesFailed() {
        if (adapter.isEmpty()) {
            statusLayout.showError()
        } else {
            adapter.loadMoreView.loadMoreFail()
        }
    }

    /**
     * The server count overwrites the local replyCount, and the header is rebound only when the
     * two differ. Example: page 1 arriving with last false sets page to 2, so the next load more
     * asks for page 2.
     */
    override fun onRepliesLoaded(list: List<CommentReply>, last: Boolean, count: Int) {
        if (this.comment.replyCount != count) {
            this.comment.replyCount = count
            adapter.bindHeader(headerHolder)
        }
        if (refreshing) {
            adapter.setItems(list)
            adapter.loadMoreView.reset()
            refreshing = false
        } else {
            adapter.addAll(list)
        }

        if (adapter.isEmpty()) {
            statusLayout.showEmpty()
        } else {
            statusLayout.showContent()
            if (last) {
                adapter.loadMoreView.loadMoreEnd()
            } else {
                page++
                adapter.loadMoreView.loadMoreComplete()
            }
        }
    }

    /**
     * Removes the reply and drops the header count by one, then reloads from page 1. The count
     * from that reload overwrites the decremented value.
     */
    override fun onDeleteReplySuccess(replyBean: CommentReply) {
        context.showToast(R.string.delete_success)
        adapter.removeItem(replyBean)
        if (adapter.isEmpty()) {
            adapter.notifyDataSetChanged()
            statusLayout.showEmpty()
        }
        this.comment.replyCount = this.comment.replyCount - 1
        adapter.bindHeader(headerHolder)
        reloadComments()
        dataChanged = true
    }

    /**
     * The fetched comment does not carry the local replyCount, so it is copied over first. The new
     * comment is also written back into the launching intent's extra.
     */
    override fun onLoadComment(comment: Comment) {
        comment.replyCount = this.comment.replyCount
        this.comment = comment
        intent.putExtra("comment", comment)
        bindComment()
    }

    /**
     * Asks for 10 replies of the current page for this comment.
     */
    override fun attachPresenter() {
        presenter.loadReplies(comment.id, page, 10)
    }

    override fun onPublishReplySuccess() {
        dataChanged = true
        context.showToast(R.string.publish_comment_success)
        inputEdit.setText(null)
        reloadComments()
    }

    /**
     * Makes the next result replace the list rather than append to it.
     */
    private fun reloadComments() {
        refreshing = true
        page = 1
        attachPresenter()
    }

    /**
     * Deleting the main comment closes the screen, and finish then returns result 11.
     */
    override fun onDeleteComment(success: Boolean) {
        if (success) {
            dataChanged = true
            commentDeleted = true
            finish()
        }
    }

    /**
     * A logged-in tap on the input drops any reply target, so the next publish answers the comment
     * itself. Logged-out taps open login.
     */
    private fun bindInputClick() {
        if (User.isLogin()) {
            inputEdit.setOnClickListener {
                replying = false
                replyId = null
                replyUser = null
                resetReplyState()
            }
        } else {
            inputEdit.setOnClickListener {
                context.startLogin()
            }
        }
    }

    private fun showDeleteDialog(comment: Comment) {
        val dialog = BottomMenuDialog(context)
        dialog.addItem(BottomMenuDialog.Item().apply {
            setText(R.string.delete)
            setOnClickListener {
                deleteComment(comment, dialog)
            }
        })
        dialog.show()
    }

    private fun deleteComment(comment: Comment, dialog: BottomMenuDialog) {
        presenter.deleteComment(comment.id)
        dialog.dismiss()
    }

    /**
     * Reporting sends the chosen menu item's id as the type, together with the comment's content.
     */
    private fun showReplyMenu(comment: Comment) {
        val dialog = ReportDialogUtils.createReportDialog(this)
        dialog.setOnItemClickListener { _, menu ->
            presenter.reportComment(comment.id, menu.id, comment.content)
            dialog.dismiss()
        }
        dialog.show()
    }
}
