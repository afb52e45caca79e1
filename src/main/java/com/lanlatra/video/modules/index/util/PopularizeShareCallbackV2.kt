/*
 * Builds the promotional poster bitmap for the share dialog and supplies the link and the file
 * naming used when saving it. createPoster casts the data and reuses or inflates the poster
 * layout. It puts a 60dp QR code of the share link into the layout, draws the layout into a bitmap
 * and passes that bitmap to the callback synchronously. The layout, the QR bitmap and the poster
 * bitmap are all cached across calls: the layout weakly, the poster softly, and the QR code keyed
 * by its link.
 */
package com.lanlatra.video.modules.index.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Keep
import app.share.ShareDialog
import com.lanlatra.basic.app.App
import com.lanlatra.basic.global.GlobalInfo
import com.lanlatra.basic.qrcode.QRCodeEncoder
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.Disposable
import com.lanlatra.basic.util.DisposableUtils
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.widget.SimpleTextView
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.bean2.PopularizeShareInfo
import com.lanlatra.video.modules_index.R
import com.tencent.mmkv.MMKV
import com.google.zxing.BarcodeFormat
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

@Keep
internal class PopularizeShareCallbackV2 : ShareDialog.PosterFactory {

    /**
     * Link behind mQrCodeBitmap; a new QR bitmap is encoded only when the resolved link differs
     * from it.
     */
    private var mQrCodeUrl: String? = null

    private var mQrCodeBitmap: Bitmap? = null

    /**
     * Held softly, so the poster bitmap survives between calls unless memory runs short;
     * screenshot checks it before reusing it.
     */
    private var mPosterBitmap: SoftReference<Bitmap>? = null

    /**
     * Weak reference to the inflated poster; once it is collected, the next call inflates and
     * measures the layout again.
     */
    private var mPosterView: WeakReference<View>? = null

    override fun createPoster(
            context: Context,
            shareData: Parcelable?,
            callback: (poster: Bitmap) -> Unit
    ): Disposable {
        val activity = ActivityUtils.getActivityByContext(context, Activity::class.java)
        callback(
                screenshot(
                        getPosterView(activity, shareData as PopularizeShareInfo)
                )
        )
        // No work runs in the background, so the returned Disposable wraps an empty block.
        return DisposableUtils.create {}
    }

    private fun getPosterView(
            activity: Activity,
            shareData: PopularizeShareInfo?
    ): View {
        val view = mPosterView?.get() ?: run {
            LayoutInflater.from(activity)
                    .inflate(
                            R.layout.layout_popularize_share_poster,
                            activity.window?.decorView as? ViewGroup,
                            false
                    )
                    .also {
                        // Both app-name fields are filled and the layout is measured only at
                        // inflation, so the poster keeps that size while the reference lives.
                        mPosterView = WeakReference(it)
                        val appName = AppInfoUtil.getAppName(it.context)
                        it.findViewById<SimpleTextView>(R.id.tv_app_name).text = appName
                        it.findViewById<SimpleTextView>(R.id.tv_app_name2).text = appName
                        measureView(it)
                    }
        }
        val qrCodeView = view.findViewById<ImageView>(R.id.iv_qrcode)
        val url = getShareUrl(shareData)
        val imageViewContext = qrCodeView.context
        val qrCodeBitmap = buildQrCodeBitmap(
                imageViewContext,
                shareData
        )
        // The tag holds the link currently shown, so setImageBitmap is skipped when the link has
        // not changed.
        if (qrCodeView.tag != url) {
            qrCodeView.tag = url
            qrCodeView.setImageBitmap(qrCodeBitmap)
        }
        return view
    }

    private fun measureView(view: View) {
        // UNSPECIFIED in both directions lets the poster take its full content size, regardless of
        // the screen size.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, heightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    // Reuses the cached poster bitmap while it is still alive and has the view's size.
    private fun screenshot(view: View): Bitmap {
        val cachedBitmap = mPosterBitmap?.get()
        // For example, a cached 600x900 bitmap is reused for a 600x900 poster, but a poster
        // measured at 600x950 recycles it and allocates a new ARGB_8888 bitmap, which keeps an
        // alpha channel.
        val bitmap = if (cachedBitmap == null ||
                cachedBitmap.isRecycled ||
                cachedBitmap.width != view.measuredWidth ||
                cachedBitmap.height != view.measuredHeight
        ) {
            // The reference is cleared before the new allocation, so the recycled bitmap cannot be
            // returned by a later call.
            cachedBitmap?.recycle()
            mPosterBitmap = null
            Bitmap.createBitmap(
                    view.measuredWidth,
                    view.measuredHeight,
                    Bitmap.Config.ARGB_8888
            ).also {
                mPosterBitmap = SoftReference(it)
            }
        } else {
            cachedBitmap
        }
        val canvas = Canvas(bitmap)
        // The drawing goes into the bitmap in place, so repeated calls at an unchanged size hand
        // the callback the same object.
        view.draw(canvas)
        return bitmap
    }

    fun getShareUrl(shareData: Parcelable?): String? {
        // Safe cast: data of any other type is treated as null and yields the link without an id.
        return getShareUrl(shareData as? PopularizeShareInfo)
    }

    private fun getShareUrl(shareData: PopularizeShareInfo?): String? {
        // Base link plus the id, the GlobalInfo values and the version as query parameters, or the
        // bare base link when there is no id; a share_short_url stored in MMKV takes precedence
        // over either.
        val url = ConfigBean.getInstance().shareUrl?.let {
            val id = shareData?.id
            return@let if (id != null) {
                "$it?i=$id&aid=${GlobalInfo
                    .aid()}&pid=${GlobalInfo
                    .pid()}&v=${AppInfoUtil.getVersionName(App.getInstance())}"
            } else {
                it
            }
        }
        return MMKV.defaultMMKV().getString("share_short_url", url)
    }

    private fun buildQrCodeBitmap(
            context: Context,
            shareData: PopularizeShareInfo?
    ): Bitmap? {

        // A new 60dp code without a logo is encoded only when the link changes, and the previous
        // one is recycled. An unchanged or null link returns the cached bitmap, which stays null
        // until some link has resolved.
        return getShareUrl(shareData)
                ?.let { shareUrl ->
                    if (shareUrl != mQrCodeUrl) {
                        QRCodeEncoder()
                                .encode(
                                        shareUrl,
                                        BarcodeFormat.QR_CODE,
                                        context.dpToPx(60f),
                                        context.dpToPx(60f)
                                )
                                .also { bitmap ->
                                    mQrCodeBitmap?.recycle()
                                    mQrCodeBitmap = bitmap
                                    mQrCodeUrl = shareUrl
                                }
                    } else {
                        mQrCodeBitmap
                    }
                }
                ?: mQrCodeBitmap
    }

    /**
     * The saved file name is the app name followed by a fixed suffix; shareData is not used here
     * or in getShareSaveSuffix.
     */
    override fun getShareSaveLocalName(shareData: Parcelable?): String =
            "${AppInfoUtil.getAppName(App.getInstance())} (推广分享海报)"

    override fun getShareSaveSuffix(shareData: Parcelable?): String = "推广"
}
