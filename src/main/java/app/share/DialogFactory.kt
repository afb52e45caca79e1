/*
 * Contract for building a dialog whose controller lets callers dismiss it, change cancelability,
 * and update message and progress afterwards.
 */
package app.share

import android.content.Context

interface DialogFactory {
    interface DialogController {
        fun dismiss()

        fun setCancelable(cancelable: Boolean)

        fun setMessage(message: CharSequence)

        fun setProgress(progress: Int)
    }

    fun createDialog(context: Context, cancelable: Boolean, title: String?, message: String?, extra: Any?, callback: () -> Unit): DialogController
}
