package com.lanlatra.video.player.dialog

import android.content.Context

import app.share.PopupFactory

import com.lanlatra.video.modules.player.dialog.ReplyEditDialog

class CommentReplyDialogHelper : PopupFactory {
    override fun createPopup(
        context: Context,
        videoId: Int?,
        commentId: Int?,
        replyContent: String,
        success: () -> Unit,
        cancel: (() -> Unit)?
    ): PopupFactory.Popup {
        // create returns a nullable dialog, and the !! at the return throws on null. Callers
        // therefore get a dialog or an exception, never null.
        val dialog = ReplyEditDialog.create(context, videoId, commentId, replyContent, SuccessCallback(success))
        dialog?.setOnDismissListener {
            // Every dismissal that did not publish runs cancel. A published reply never triggers
            // it.
            val isPublished = dialog.isPublished
            if (!isPublished) {
                cancel?.invoke()
            }
        }
        dialog?.show()
        return dialog!!
    }

    private class SuccessCallback(private val success: (() -> Unit)?) : () -> Unit {
        override fun invoke() {
            success?.invoke()
        }
    }
}
