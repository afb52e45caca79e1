/*
 * Builds and shows the reply editor dialog as a PopupFactory popup. It wires success into the
 * dialog's callback and calls cancel when the dialog closes unpublished.
 */
package com.lanlatra.video.player.dialog

import android.content.Context

import app.share.PopupFactory

import com.lanlatra.video.modules.player.dialog.ReplyEditDialog

class CommentReplyDialogHelper : PopupFactory {
    override fun createPopup(
        context: Context,
        commentId: Int,
        replyId: Int?,
        content: String,
        success: () -> Unit,
        cancel: (() -> Unit)?
    ): PopupFactory.Popup? {
        // create returns null while the previous popup is still showing; nothing is shown then.
        val dialog = ReplyEditDialog.create(context, commentId, replyId, content, SuccessCallback(success))
        // Checking isPublished means a dialog closed after publishing is not reported as
        // cancelled.
        dialog?.setOnDismissListener {
            if (!dialog.isPublished()) {
                cancel?.invoke()
            }
        }
        dialog?.show()
        // Returns null when create did, so the caller can tell that no popup is shown.
        return dialog
    }

    private class SuccessCallback(private val success: (() -> Unit)?) : () -> Unit {
        override fun invoke() {
            success?.invoke()
        }
    }
}
