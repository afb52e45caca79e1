package app.share

import android.content.Context
import android.graphics.Bitmap
import com.lanlatra.basic.util.Disposable
import com.google.zxing.WriterException

interface ShareImageExport {

    interface ShareImageCallback {

        /**
         * Declared to throw WriterException, so Java callers must handle it; the returned Disposable may be
         * null.
         */
        @Throws(WriterException::class)
        fun createShareBitmap(context: Context, data: Any?, callback: (Bitmap, Boolean) -> Unit): Disposable?

        fun shareCopyLink(context: Context)

        fun shareSaveLocal(context: Context)

        fun shareToThirtyApp(context: Context, platform: Int)

    }

    fun showShareImage(context: Context)

    fun shareToApp(context: Context, platform: Int)

}
