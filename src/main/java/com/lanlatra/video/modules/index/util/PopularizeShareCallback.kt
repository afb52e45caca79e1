/*
 * Renders a promotional share image and carries out the share actions on it. createShareBitmap
 * stores the share data and gets the screenshot layout, either cached or newly inflated. It puts a
 * QR code of the share link into that layout, draws the layout into a bitmap and hands the bitmap
 * to the caller at once. The bitmap and the share data stay in fields, so shareCopyLink,
 * shareSaveLocal and shareToThirtyApp work on whatever the last createShareBitmap call produced
 * and are expected to follow it. The QR bitmap is encoded again only when the resolved link
 * changes.
 */
package com.lanlatra.video.modules.index.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.share.ShareImageExport
import com.lanlatra.basic.app.App
import com.lanlatra.basic.global.GlobalInfo
import com.lanlatra.basic.qrcode.QRCodeEncoder
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.Disposable
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.dpToPxF
import com.lanlatra.basic.util.getBitmap
import com.lanlatra.basic.util.getScreenHeight
import com.lanlatra.basic.util.getScreenWidth
import com.lanlatra.basic.util.media.MediaSaver
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.widget.SimpleTextView
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.bean2.PopularizeShareInfo
import com.lanlatra.video.modules_index.R
import com.tencent.mmkv.MMKV
import com.lanlatra.basic.service.ServiceLocator
import com.google.zxing.BarcodeFormat
import java.lang.ref.WeakReference
import kotlin.math.min

@Keep
internal class PopularizeShareCallback : ShareImageExport.ShareImageCallback {

    /**
     * Share data from the latest createShareBitmap call; shareCopyLink builds the copied link from
     * it, and while it is null the link carries no id.
     */
    private var mShareData: PopularizeShareInfo? = null

    /**
     * Link that mQrCodeBitmap encodes; buildQrCodeBitmap compares the resolved link against it to
     * decide whether to encode again.
     */
    private var mQrCodeUrl: String? = null

    private var mQrCodeBitmap: Bitmap? = null

    /**
     * Held weakly so the inflated layout can be collected between shares; once it is gone, the
     * next call inflates and measures it again.
     */
    private var mScreenshotView: WeakReference<View>? = null

    /**
     * Last rendered share image, which shareSaveLocal and shareToThirtyApp save.
     */
    private var mBitmap: Bitmap? = null

    override fun createShareBitmap(
        context: Context,
        shareData: Any?,
        callback: (sourceBitmap: Bitmap, shouldRecycle: Boolean) -> Unit
    ): Disposable? {
        // Unchecked cast: shareData that is null or not a PopularizeShareInfo makes this line
        // throw.
        val shareInfo = shareData as PopularizeShareInfo
        mShareData = shareInfo
        val activity = ActivityUtils.getActivityByContext(context, Activity::class.java)
        // The callback runs synchronously with the finished bitmap, so there is nothing left to
        // cancel and null is returned as the Disposable.
        callback(screenshot(getScreenshotView(activity, shareInfo)), true)
        return null
    }

    private fun getScreenshotView(
            activity: Activity,
            shareData: PopularizeShareInfo?
    ): View {
        val view = mScreenshotView?.get() ?: run {
            LayoutInflater.from(activity)
                    .inflate(R.layout.layout_popularize_shot_screen, activity.window?.decorView as? ViewGroup, false)
                    .also {
                        // The app name is set and the layout is measured only at inflation, so its
                        // size stays fixed for as long as the weak reference survives.
                        mScreenshotView = WeakReference(it)
                        it.findViewById<SimpleTextView>(R.id.tv_appname).text = AppInfoUtil.getAppName(it.context)
                        measureView(it)
                    }
        }
        val qrCodeView = view.findViewById<ImageView>(R.id.iv_qrcode)
        val url = getShareUrl(shareData)
        val imageViewContext = qrCodeView.context
        val qrCodeBitmap = buildQrCodeBitmap(imageViewContext, shareData)
        // The view's tag remembers which link is shown, so the drawable is replaced only when the
        // link differs from the previous one.
        if (qrCodeView.tag != url) {
            qrCodeView.tag = url
            qrCodeView.setImageDrawable(RoundedBitmapDrawableFactory.create(qrCodeView.resources, qrCodeBitmap).apply {
                cornerRadius = qrCodeView.dpToPxF(4f)
            })
        }
        return view
    }

    // Width is fixed to the shorter screen side, height wraps the content.
    private fun measureView(view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(min(view.context.getScreenWidth(), view.context.getScreenHeight()), View.MeasureSpec.EXACTLY)
        // Integer.MAX_VALUE shr 2 stays inside the size bits a MeasureSpec can hold, so AT_MOST
        // lets the height grow to whatever the content needs.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        view.measure(widthSpec, heightSpec)
        // Laying out at the measured size gives the children their positions, which draw needs.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun screenshot(view: View): Bitmap {
        // RGB_565 uses two bytes per pixel and has no alpha channel, so the layout is drawn onto
        // an opaque bitmap.
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        mBitmap = bitmap
        return bitmap
    }


    /**
     * The configured base link gets the share id, the two GlobalInfo values and the app version as
     * query parameters; with no id the bare base link is used. A value stored under
     * share_short_url in MMKV overrides either, because the built link is only the default. The
     * result is null only when neither exists.
     */
    private fun getShareUrl(shareData: PopularizeShareInfo?): String? {
        val url = ConfigBean.getInstance().shareUrl?.let {
            val id = shareData?.id
            return@let if (id != null) {
                "$it?i=$id&aid=${GlobalInfo.aid()}&pid=${GlobalInfo.pid()}&v=${AppInfoUtil.getVersionName(App.getInstance())}"
            } else {
                it
            }
        }
        return MMKV.defaultMMKV().getString("share_short_url", url)
    }

    /**
     * Two calls with the same link encode once and return the same bitmap. A new link encodes a
     * 160dp code with the launcher icon as logo, recycles the previous bitmap and caches the new
     * one. With no link, the last cached bitmap is returned, which may be null.
     */
    private fun buildQrCodeBitmap(context: Context, shareData: PopularizeShareInfo?): Bitmap? {

        return getShareUrl(shareData)?.let { shareUrl ->
            if (shareUrl != mQrCodeUrl) {
                QRCodeEncoder()
                        .encode(
                            shareUrl,
                            BarcodeFormat.QR_CODE,
                            context.dpToPx(160f),
                            context.dpToPx(160f)
                        )
                        .also { bitmap ->
                            QRCodeEncoder.addLogo(bitmap, context.getBitmap(R.mipmap.ic_launcher))
                            mQrCodeBitmap?.recycle()
                            mQrCodeBitmap = bitmap
                            mQrCodeUrl = shareUrl
                        }
            } else {
                mQrCodeBitmap
            }
        } ?: mQrCodeBitmap
    }

    /**
     * Every share action ends here; the ?. turns it into a no-op when no ShareImageExport service
     * is registered.
     */
    private fun popularizeShareStatistics() {
        ServiceLocator.getService(ShareImageExport::class.java)?.showShareImage(App.getInstance())
    }

    override fun shareCopyLink(context: Context) {
        copyLinkToClipboard(context)
        context.showToast(R.string.copy_success)
        popularizeShareStatistics()
    }

    private fun copyLinkToClipboard(context: Context) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The link is resolved again at copy time, so the clipboard gets the current
        // share_short_url value if one is stored.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, getShareUrl(mShareData)))
    }

    override fun shareSaveLocal(context: Context) {
        MediaSaver.save(mBitmap, ActivityUtils.getActivityByContext(context, Activity::class.java))
        context.showToast(R.string.save_screenshot_success)
        popularizeShareStatistics()
    }

    /**
     * The rendered image is saved first, and then the service is asked to share to the app
     * selected by type.
     */
    override fun shareToThirtyApp(context: Context, type: Int) {
        MediaSaver.save(mBitmap, ActivityUtils.getActivityByContext(context, Activity::class.java))
        ServiceLocator.getService(ShareImageExport::class.java)?.shareToApp(context, type)
        popularizeShareStatistics()
    }
}
