/*
 * Shows a video's comment list with the viewer's own star rating above it, acting as the view for
 * a CommentPresenter. The setup in detachPresenter reads the current comment, score and video id
 * from the intent. It then wires the star bar, retry button and load-more footer to
 * attachPresenter, which requests 20 comments per page for videoId. Results come back through
 * onCommentsLoaded, which replaces the list after a refresh and appends to it otherwise. Liking an
 * item or publishing through CommentPublishDialog sets commentChanged, and finish then returns
 * RESULT_OK with the latest comment.
 */
package com.lanlatra.video.modules.player.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.getDrawableCompat
import com.lanlatra.basic.widget.Star
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.chatroom.CommentContract
import com.lanlatra.video.chatroom.CommentPresenter
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.dialog.CommentPublishDialog
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.comment.adapter.ReplyAdapter
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/player/comment_list")
@PresenterBinding(CommentContract::class)
class VideoCommentListActivity : BaseActivity(), CommentView {

    private val recyclerView: RecyclerView by bindView(R.id.rv_comment)
    private val titleText: TextView by bindView(R.id.tv_title)
    private val commentNumText: TextView by bindView(R.id.tv_comment_num)
    private val scoreText: TextView by bindView(R.id.tv_star)
    private val starView: Star by bindView(R.id.star)
    private val statusLayout: StatusLayout by bindView(R.id.sl)
    private val starLabelText: TextView by bindView(R.id.tv_star_label)

    private val presenter: CommentPresenter by lazyPresenter()

    private var refreshing: Boolean = false
    private var commentChanged: Boolean = false

    private var currentComment: Comment? = null

    private var videoId: Int = 0

    /**
     * The adapter callback passes either a comment or a reply, and the first non-null one is liked
     * with its current likeStatus. Any click marks the screen as changed, so finish reports a
     * result.
     */
    private val adapter =
        ReplyAdapter({ clickComment, clickReply ->
            when {
                clickComment != null -> presenter.likeComment(clickComment.id, clickComment.likeStatus)
                clickReply != null -> presenter.likeReply(clickReply.id, clickReply.likeStatus)
            }
            commentChanged = true
        }, this)

    private var page: Int = 1

    private fun saveCurrentComment(comment: Comment?) {
        if (currentComment == comment) {
            //do nothing
        } else {
            currentComment = comment
        }
        // The comment is written back into the intent extra, including null, so later reads of
        // "comment" see the latest value.
        intent.putExtra("comment", comment)
    }

    fun showComment(comment: Comment?) {
        saveCurrentComment(comment)
        if (comment != null) {
            starView.mark = comment.score
            starView.mark = comment.score
            // The comment time is multiplied by 1000 because it is held in seconds, while the
            // formatter takes milliseconds.
            starLabelText.text = "${TimeUtil.format(comment.time * 1000, "yyyy-MM-dd")}已点评"
            // setCompoundDrawables draws nothing without bounds, so the icon gets an explicit 12dp
            // square.
            val drawable = context.getDrawableCompat(R.drawable.icon_comment_write).apply {
                setBounds(0, 0, context.dpToPx(12f), context.dpToPx(12f))
            }
            starLabelText.setCompoundDrawables(null, null, drawable, null)
        } else {
            // With no comment, the label prompts for a rating and the stars reset to 0.
            starLabelText.text = "轻按星星点评此片"
            starView.mark = 0f
        }
    }

    /**
     * 评论列表加载结果
     */
    override fun onCommentsLoaded(success: Boolean, data: BasePageBean<Comment>?) {
        if (success && data != null) {
            statusLayout.showContent()
            // Totals below 50 show a fixed text instead of the number. For example, a total of 37
            // shows the fixed text, while 120 shows "120人点评".
            if (data.total < 50) {
                commentNumText.text = "不足50人点评"
            } else {
                commentNumText.text = "${data.total}人点评"
            }
            // After a refresh, the first page replaces the list and clears the flag. Otherwise the
            // page is appended.
            if (refreshing) {
                adapter.setItems(data.list)
                refreshing = false
            } else {
                adapter.addAll(data.list)
            }
            // page only advances when more pages remain, so a failed or final load leaves it
            // unchanged.
            if (adapter.isEmpty()) {
                statusLayout.showEmpty()
            } else if (data.isLastPage) {
                adapter.getLoadMoreView().loadMoreEnd()
            } else {
                adapter.getLoadMoreView().loadMoreComplete()
                page++
            }
        } else {
            // If nothing is shown yet, a failure switches the whole screen to the error view,
            // whose retry calls attachPresenter. If items are already shown, only the footer shows
            // the failure, and load-more retries the same page.
            if (adapter.isEmpty()) {
                statusLayout.showError()
            } else {
                adapter.getLoadMoreView().loadMoreFail()
            }
        }
    }

    override fun finish() {
        // A result is set only after a like or a publish. The comment extra is left out when
        // currentComment is null.
        if (commentChanged) {
            val data = Intent()
            currentComment?.let {
                data.putExtra("comment", it)
            }
            setResult(Activity.RESULT_OK, data)
        }
        super.finish()
    }

    override fun attachPresenter() {
        // A refresh asks for page 1 and restarts the stored page counter from there.
        val page: Int = if (refreshing) {
            this.page = 1
            1
        } else {
            this.page
        }
        // After two non-final pages, page is 3, so this requests items 41–60.
        presenter.loadCommentList(videoId, page, 20, "1")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_video_comment_list
    }

    override fun detachPresenter() {
        // currentComment must be restored before showComment and before the star listener reads
        // it.
        currentComment = intent.getParcelableExtra("comment")
        bindBackPressView(R.id.ib_back)
        titleText.text = "影评"
        showComment(currentComment)

        // Both extras default to 0 when missing.
        scoreText.text = intent.getFloatExtra("video_comment_score", 0f).toString()

        videoId = intent.getIntExtra("video_id", 0)

        recyclerView.setAdapter(adapter)
        // Tapping a star opens the publish dialog, prefilled with the current comment and the
        // tapped score. create may return null, in which case no dialog is shown.
        starView.setStarChangeLister { star ->
            CommentPublishDialog.create(context = context,
                    comment = currentComment,
                    score = star,
                    videoId = videoId) { comment: Comment ->
                showComment(comment)
                commentChanged = true
                // refreshing is set before attachPresenter so that page 1 is requested and the
                // result replaces the list instead of being appended.
                refreshing = true
                attachPresenter()
            }?.run {
                setOnDismissListener {
                    // If the dialog is dismissed without publishing, the header reverts to
                    // currentComment, undoing the tapped score.
                    if (!isPublished()) {
                        showComment(currentComment)
                    }
                }
                show()
            }

        }
        statusLayout.setRetryOnClickListener { attachPresenter() }
        adapter.setOnLoadMoreListener { attachPresenter() }
    }
}
