package app.share

import android.content.Context

interface PopupFactory {
    interface Popup

    /**
     * titleRes and iconRes may be null; onRetry and onDismiss are required.
     */
    fun createPopup(context: Context, titleRes: Int?, iconRes: Int?, message: String?, onRetry: () -> Unit, onDismiss: () -> Unit): Popup
}
