package app.share

import android.content.Context

interface PopupFactory {
    interface Popup

    /**
     * replyId may be null (a reply to the comment itself); returns null while a popup is already showing.
     */
    fun createPopup(context: Context, commentId: Int, replyId: Int?, content: String, success: () -> Unit, cancel: (() -> Unit)?): Popup?
}
