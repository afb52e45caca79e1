/*
 * Lets the user write a reply to comment commentId, optionally aimed at replyId, and sends it
 * through a lazily created CommentPresenter. When the presenter reports success, the dialog calls
 * success and then dismisses. Every other outcome (done, failed or error) only hides the submit
 * loading, so the dialog stays open with its text. The dialog acts as its own LifecycleOwner
 * through a ViewLifecycleRegistry that is destroyed on dismiss. While it shows, the host
 * VideoDetailActivity's "comment" pending flag is set to false, and it is set back to true on
 * dismiss.
 */
package com.lanlatra.video.modules.player.dialog

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.ViewLifecycleRegistry
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.video.chatroom.CommentContract
import com.lanlatra.video.chatroom.CommentPresenter
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules_player.R

@PresenterBinding(CommentContract::class)
open class CommentEditDialog(
    context: Context,
    private val commentId: Int,
    private val replyId: Int?,
    private val success: () -> Unit,
) : VideoCommentEditDialog(context, R.style.AppDialogTheme_SoftInput),
    CommentView, LifecycleOwner {

    private val lifecycleRegistry = ViewLifecycleRegistry(this)

    protected val presenter: CommentPresenter by lazyPresenter()

    /**
     * Hands the text straight to the presenter; the outcome comes back later through the
     * CommentView callbacks below.
     */
    override fun onSubmit(comment: String) {
        presenter.publishReply(commentId, replyId, comment)
    }

    override fun onPublishReplySuccess() {
        // success runs before dismiss, so the caller is notified while the dialog is still open.
        success()
        dismiss()
    }

    override fun onCommentActionDone(t: Any?) {
        hideSubmitLoading()
    }

    override fun onReplyActionDone(t: Any?) {
        hideSubmitLoading()
    }

    override fun onCommentActionFailed(t: Any?) {
        hideSubmitLoading()
    }

    override fun onError(e: Throwable?, t: Any?) {
        hideSubmitLoading()
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun show() {
        val activity = ActivityUtils.getActivityByContext(context, Activity::class.java) as? VideoDetailActivity
        activity?.putPendingFlag("comment", false)
        super.show()
    }

    override fun dismiss() {
        val activity = ActivityUtils.getActivityByContext(context, Activity::class.java) as? VideoDetailActivity
        activity?.putPendingFlag("comment", true)
        lifecycleRegistry.destroy()
        super.dismiss()
    }
}
