package com.lanlatra.video.modules.player.dialog

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.ViewLifecycleRegistry
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.chatroom.CommentContract
import com.lanlatra.video.chatroom.CommentPresenter
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.modules_player.R
import app.share.PopupFactory
import java.lang.ref.WeakReference

@PresenterBinding(CommentContract::class)
open class ReplyEditDialog(
    context: Context,
    private var commentId: Int,
    private var replyId: Int?,
    replyContent: String,
    private val success: () -> Unit,
) : VideoCommentEditDialog(context, R.style.AppDialogTheme_SoftInput),
    CommentView, LifecycleOwner, PopupFactory.Popup {

    private val lifecycleRegistry = ViewLifecycleRegistry(this)

    init {
        getEditText().setText(replyContent)
    }

    /**
     * This is set only in onCommentPublished and never reset, so isPublished stays true once a
     * publish succeeded.
     */
    private var published = false

    protected val presenter: CommentPresenter by lazyPresenter()

    override fun onSubmit(replyContent: String) {
        presenter.publishReply(commentId, replyId, replyContent)
    }

    override fun onPublishReplySuccess() {
        showSubmitLoading()
        published = true
        context.showToast(R.string.publish_comment_success)
        success()
        dismiss()
    }

    fun isPublished() = published

    override fun onReplyActionDone(t: Any?) {
        hideSubmitLoading()
    }

    override fun onCommentActionDone(t: Any?) {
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
        super.show()
    }

    override fun dismiss() {
        lifecycleRegistry.destroy()
        super.dismiss()
    }

    companion object Launcher {

        /**
         * A weak reference lets a dismissed dialog and its context be collected; after that, get()
         * yields null and a new dialog is allowed.
         */
        private var sharedInstance: WeakReference<ReplyEditDialog>? = null

        // Returns null while the previously created dialog is still showing.
        fun create(
            context: Context,
            commentId: Int,
            replyId: Int?,
            replyContent: String,
            success: () -> Unit
        ): ReplyEditDialog? {
            val inputDialog = sharedInstance?.get()
            if (inputDialog?.isShowing == true) {
                return null
            }
            // A new instance is built on every allowed call and replaces the stored reference. It
            // is returned unshown, so the caller must call show().
            val dialog = ReplyEditDialog(context, commentId, replyId, replyContent, success)
            sharedInstance = WeakReference(dialog)
            return dialog
        }
    }
}
