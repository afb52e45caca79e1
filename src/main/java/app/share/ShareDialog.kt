/*
 * Contract for showing and dismissing the share dialog, sharing bitmaps or objects to several
 * platforms, copying text and passing activity results back. PosterFactory supplies the poster
 * bitmap and the name and suffix used when saving it locally. ShareDialogListener reports success
 * or failure.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import com.lanlatra.basic.util.Disposable
import com.lanlatra.bean2.SharePlatform

interface ShareDialog {
    interface PosterFactory {
        /**
         * Unlike ShareImageExport, the Disposable is non-null and the callback receives only the
         * Bitmap.
         */
        fun createPoster(context: Context, data: Parcelable?, callback: (Bitmap) -> Unit): Disposable

        fun getShareSaveLocalName(data: Parcelable?): String

        fun getShareSaveSuffix(data: Parcelable?): String
    }

    interface ShareDialogListener {
        fun onShareFailed()
        fun onShareSuccess()
    }

    fun copyText(context: Context, text: CharSequence?)

    fun dismissShareDialog(context: Context)

    fun handleActivityResult(context: Context, requestCode: Int, resultCode: Int, dataIntent: Intent?)

    fun shareBitmapToQq(context: Context, bitmap: Bitmap, text: String?)

    fun shareBitmapToQzone(context: Context, bitmap: Bitmap, text: String?)

    fun shareBitmapToWeChat(context: Context, bitmap: Bitmap, text: String?)

    fun shareBitmapToWeChatMoments(context: Context, bitmap: Bitmap, text: String?)

    fun shareBitmapToWeibo(context: Context, bitmap: Bitmap, text: String?)

    fun shareObject(context: Context, text: String?, data: Parcelable?)

    /**
     * mode is 0 when callers omit it; the listener receives the chosen SharePlatform.
     */
    fun showShareDialog(context: Context, listener: (SharePlatform) -> Unit, mode: Int = 0)

}
