/*
 * Lets the user rate a video with stars and write or edit a review, then publishes it through the
 * bound presenter. The companion keeps one draft per video id and restores it only for the same
 * comment being edited. A successful publish clears the draft, marks the dialog published and
 * passes a locally built Comment to the callback. create refuses to build a second dialog while
 * one is showing.
 */
package com.lanlatra.video.modules.player.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.ViewLifecycleRegistry
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.widget.LoadableButton
import com.lanlatra.basic.widget.Star
import com.lanlatra.video.chatroom.CommentContract
import com.lanlatra.video.chatroom.CommentPresenter
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules_player.R
import java.lang.ref.WeakReference

/**
 * 评分并写影评：星数作为评分，发表成功后把新的评论交给 callback。
 * 没有发表就关闭时，调用方可用 saveDraft 留下草稿，下次打开同一影片时还原。
 */
@PresenterBinding(CommentContract::class)
class CommentPublishDialog private constructor(
    context: Context,
    private val comment: Comment?,
    score: Float,
    private val videoId: Int,
    private val callback: (Comment) -> Unit,
) : BaseEditDialog(context, R.style.AppDialogTheme_SoftInput), CommentView, LifecycleOwner {

    /**
     * Property initializers and init blocks run in declaration order, so the layout must be set
     * here before the findViewById properties below are evaluated.
     */
    init {
        setContentView(R.layout.dialog_comment_publish)
        window!!.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private val lifecycleRegistry = ViewLifecycleRegistry(this)

    private val presenter: CommentPresenter by lazyPresenter()

    private val starView: Star = findViewById(R.id.star)
    private val input: EditText = findViewById(R.id.et_input)
    private val submitButton: LoadableButton = findViewById(R.id.tv_submit)

    private var published = false

    init {
        // The draft is reused only when its commentId matches: a draft for a new review (null id)
        // is ignored while editing an existing comment, and the reverse is true as well.
        val draft = drafts[videoId]?.takeIf { it.commentId == comment?.id }
        input.setText(draft?.content ?: comment?.content)
        input.setSelection(input.text.length)
        // An explicit positive score takes priority over the draft: score 0 with a 4-star draft
        // shows 4, and score 3 shows 3.
        starView.mark = if (score > 0F) score else draft?.score ?: 0F
        submitButton.setOnClickListener {
            // The star mark is truncated to an int, so 3.5 is sent as 3, and the text is trimmed.
            // The spinner stays until onCommentPublished or onCommentActionFailed runs.
            submitButton.showLoading()
            presenter.publishComment(videoId, starView.mark.toInt(), input.text.trim().toString())
        }
    }

    override fun getEditText(): EditText = input

    override fun getSubmitButton(): View = submitButton

    fun isPublished() = published

    /** 把输入的文字和星数留作草稿（comment 为所改的评论，新写的为 null） */
    fun saveDraft(comment: Comment?) {
        // Keyed only by video id, so a draft overwrites any earlier draft for the same video.
        drafts[videoId] = Draft(comment?.id, input.text.toString(), starView.mark)
    }

    override fun onCommentPublished() {
        published = true
        drafts.remove(videoId)
        val user = User.getInstance()
        val id = videoId
        // Built locally from the current user and the input, not returned by the presenter; time
        // is in seconds. With no user, userId is 0 and the name and avatar are null.
        val newComment = Comment().apply {
            setVideoId(id)
            userId = user?.id ?: 0
            nickname = user?.nickname
            avatar = user?.avatar
            content = input.text.trim().toString()
            score = starView.mark
            time = System.currentTimeMillis() / 1000
        }
        context.showToast(R.string.publish_comment_success)
        callback(newComment)
        dismiss()
    }

    override fun onCommentActionFailed(t: Any?) {
        submitButton.hideLoading()
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * Marks the lifecycle destroyed on every dismiss path, including the dismiss after a
     * successful publish.
     */
    override fun dismiss() {
        lifecycleRegistry.destroy()
        super.dismiss()
    }

    private class Draft(val commentId: Int?, val content: String, val score: Float)

    companion object {
        /** 各影片未发表的草稿 */
        private val drafts = HashMap<Int, Draft>()

        /**
         * Held weakly so a closed dialog can be collected. Only isShowing is checked, so a dialog
         * that is created but not yet shown does not block another create.
         */
        private var showing: WeakReference<CommentPublishDialog>? = null

        /** 已有一个在显示时返回 null */
        fun create(
            context: Context,
            comment: Comment?,
            score: Float,
            videoId: Int,
            callback: (Comment) -> Unit
        ): CommentPublishDialog? {
            if (showing?.get()?.isShowing == true) {
                return null
            }
            val dialog = CommentPublishDialog(context, comment, score, videoId, callback)
            showing = WeakReference(dialog)
            return dialog
        }
    }
}
