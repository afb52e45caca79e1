/*
 * Builds a share card image for a video and carries out the share actions offered for it.
 * createShareBitmap fills an inflated card layout with the video's texts and a QR code for the
 * share URL and measures it off screen. It then starts a Glide load whose CoverImageTarget calls
 * screenshot() once the cover is in place. screenshot() stores the bitmap in mBitmap and runs any
 * save queued by shareSaveLocal, so a save or app share works whether it is asked for before or
 * after the card is drawn. The card view and QR bitmap are cached across calls.
 */
package com.lanlatra.video.modules.player.utils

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
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.lanlatra.basic.app.App
import com.lanlatra.basic.global.GlobalInfo
import com.bumptech.glide.Glide
import com.lanlatra.basic.qrcode.QRCodeEncoder
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.Disposable
import com.lanlatra.basic.util.DisposableUtils
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.dpToPxF
import com.lanlatra.basic.util.formatImageUrl
import com.lanlatra.basic.util.getBitmap
import com.lanlatra.basic.util.getScreenHeight
import com.lanlatra.basic.util.getScreenWidth
import com.lanlatra.basic.util.media.MediaSaver
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.widget.SimpleTextView
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules_player.R
import com.tencent.mmkv.MMKV

import com.google.zxing.BarcodeFormat
import com.lanlatra.basic.service.ServiceLocator
import app.share.ShareImageExport
import app.share.ShareImageExport.ShareImageCallback
import java.lang.ref.WeakReference
import kotlin.math.min

@Keep
class VideoShareCallback : ShareImageCallback {

    /**
     * Set by screenshot() and cleared by createShareBitmap, so a save waits for the new card.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Held weakly so the card view can be garbage collected; once the reference is cleared,
     * createShareBitmap inflates the view again.
     */
    private var mScreenshotView: WeakReference<View>? = null
    /**
     * A save queued while mBitmap is null. screenshot() runs it once and clears it, and a second
     * request before that replaces the first.
     */
    private var mScreenshotCallback: (() -> Unit)? = null
    /**
     * The cached QR bitmap and the URL it encodes; buildQrCodeBitmap encodes again only when the
     * URL changes.
     */
    private var mQrCodeBitmap: Bitmap? = null
    private var mQrCodeUrl: String? = null

    override fun shareSaveLocal(context: Context) {
        shareSaveLocal(context, SaveScreenshotCallback(context, this))
    }

    /**
     * Sharing to an app first saves the screenshot, then passes the type to the share service
     * through ShareToAppCallback.
     */
    override fun shareToThirtyApp(context: Context, type: Int) {
        shareSaveLocal(context, ShareToAppCallback(context, type, this))

    }

    /**
     * Copying does not depend on a screenshot, so it works before the card has been drawn.
     */
    override fun shareCopyLink(context: Context) {
        copyLinkToClipboard(context)
        context.showToast(R.string.copy_success)
        popularizeShareStatistics()
    }

    /**
     * Fills the screenshot layout from data and starts the cover load. CoverImageTarget later
     * screenshots the view and invokes callback. Returns null when data is not a VideoDetail.
     */
    override fun createShareBitmap(
        context: Context, data: Any?, callback: (Bitmap, Boolean) -> Unit
    ): Disposable? {

        val activity: Activity = ActivityUtils.getActivityByContext(context, Activity::class.java)
        // Any other data returns null before mBitmap is cleared, so the earlier card is still
        // available for saving.
        val videoDetail = data as? VideoDetail ?: return null
        mBitmap = null
        val view = mScreenshotView?.get() ?: LayoutInflater.from(context)
            .inflate(
                R.layout.layout_video_share_screenshot, (activity.window?.decorView) as? ViewGroup, false
            ).also {
                mScreenshotView = WeakReference<View>(it)
            }
        view.findViewById<SimpleTextView>(R.id.tv_video_name).text = videoDetail.vodName
        // Blank year, class or area parts are dropped before joining; for example 2020, blank and
        // Japan give "2020 | Japan".
        view.findViewById<SimpleTextView>(R.id.tv_status).text =
            listOf(videoDetail.vodYear, videoDetail.vodClass, videoDetail.vodArea)
            .filterNot { it.isNullOrBlank() }
            .joinToString(" | ")
        // A blurb made only of whitespace counts as empty and hides tv_label2, though tv_intro
        // still gets the untrimmed text.
        if (videoDetail.vodBlurb.trim().isEmpty()) {
            view.findViewById<SimpleTextView>(R.id.tv_label2).visibility = View.GONE
        } else {
            view.findViewById<SimpleTextView>(R.id.tv_label2).visibility = View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_intro).text = videoDetail.vodBlurb
        val qrcodeImageView = view.findViewById<ImageView>(R.id.iv_qrcode)
        val qrcodeUrl = getShareUrl()
        val qrcodeBitmap = buildQrCodeBitmap(context)
        // The tag holds the URL last drawn, so the rounded drawable is rebuilt only when the share
        // URL changes. When the URL is null and the view is untagged, nothing is set.
        if (qrcodeImageView.tag != qrcodeUrl) {
            qrcodeImageView.tag = qrcodeUrl
            RoundedBitmapDrawableFactory.create(qrcodeImageView.resources, qrcodeBitmap).apply {
                cornerRadius = qrcodeImageView.dpToPxF(4f)
            }.also {
                qrcodeImageView.setImageDrawable(it)
            }
        }

        val coverImageView = view.findViewById<ImageView>(R.id.iv_cover)
        // Measuring and laying out here gives the card a size before screenshot() reads
        // measuredWidth and measuredHeight.
        view.measureView()
        // CoverImageTarget checks this handle. Once it is disposed, later load results still
        // update the cover but produce no screenshot or callback.
        return DisposableUtils.create {}.apply {
            // The cover is decoded to 153.5 by 221 dp, converted to pixels, and center-cropped to
            // fill that box.
            Glide.with(activity).asBitmap().load(formatImageUrl(videoDetail.vodPic))
                .centerCrop()
                .override(
                    activity.dpToPx(153.5f),
                    activity.dpToPx(221f)
                )
                .into(CoverImageTarget(
                    coverImageView, activity, this, callback, this@VideoShareCallback, view
                ))
        }
    }

    /**
     * Saves at once when a screenshot exists; otherwise it defers the save and block until
     * screenshot() runs. Either way the save reads mBitmap at that moment.
     */
    private fun shareSaveLocal(context: Context, block: () -> Unit) {
        val bitmap = mBitmap
        if (bitmap == null) {
            // 截图尚未生成时，等截图完成后再保存
            mScreenshotCallback = {
                val activity: Activity = ActivityUtils.getActivityByContext(context, Activity::class.java)
                MediaSaver.save(mBitmap, activity)
                block()
            }
        } else {
            val activity: Activity = ActivityUtils.getActivityByContext(context, Activity::class.java)
            MediaSaver.save(mBitmap, activity)
            block()
        }
    }


    /**
     * 二维码
     */
    private fun buildQrCodeBitmap(context: Context): Bitmap? {
        val qrCodeUrl = getShareUrl()
        // A null URL, or the same URL as last time, returns the cached bitmap without encoding,
        // and that bitmap may be null.
        return if (qrCodeUrl != null && qrCodeUrl != mQrCodeUrl) {
            val logoBitmap = context.getBitmap(R.mipmap.ic_launcher)
            // A new URL is encoded at 160 by 160 dp with the launcher icon added as a logo, and
            // the previous QR bitmap is recycled before it is replaced.
            QRCodeEncoder()
                .encode(
                    qrCodeUrl, BarcodeFormat.QR_CODE,
                    context.dpToPx(160f),
                    context.dpToPx(160f),
                )
                .also {
                    QRCodeEncoder.addLogo(it, logoBitmap)
                    mQrCodeBitmap?.recycle()
                    mQrCodeBitmap = it
                    mQrCodeUrl = qrCodeUrl
                }
        } else {
            mQrCodeBitmap
        }
    }

    /**
     * A stored share_short_url takes priority. Otherwise the config URL is used, with invite code,
     * aid, pid and app version name appended as query parameters when an invite code also exists.
     */
    private fun getShareUrl(): String? {
        val shareUrl = ConfigBean.getInstance().getShareUrl()
        val inviteCode = MMKV.defaultMMKV().decodeString("invite_code")
        val defaultShareUrl = if (shareUrl == null || inviteCode == null) {
            shareUrl
        } else {
            val channel = GlobalInfo.aid()
            val subChannel = GlobalInfo.pid()
            "$shareUrl?i=$inviteCode&aid=$channel&pid=$subChannel&v=${App.getInstance().getVersionName()}"
        }
        return MMKV.defaultMMKV().getString("share_short_url", defaultShareUrl)
    }

    /**
     * 复制链接到剪贴板
     */
    private fun copyLinkToClipboard(context: Context) {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is whatever getShareUrl returns at that moment, including the stored
        // short URL when one is present.
        val clip = ClipData.newPlainText(null, getShareUrl())
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Width is fixed to the shorter screen side, for example 1080 on a 1080 by 2340 screen in
     * either orientation, while height is bounded so the card takes its content height.
     */
    private fun View.measureView() {
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(min(context.getScreenWidth(), context.getScreenHeight()), View.MeasureSpec.EXACTLY)
        //高度是个未知数
        val heightSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST)
        measure(widthSpec, heightSpec)
        // Layout at the origin gives children their positions, so draw() in screenshot() renders
        // them where they were measured.
        layout(0, 0, measuredWidth, measuredHeight)
    }

    internal fun screenshot(view: View): Bitmap {
        // RGB_565 uses two bytes per pixel and has no alpha channel, so a 1080 by 1800 card takes
        // about 3.9 MB.
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth, view.measuredHeight, Bitmap.Config.RGB_565
        )
        Canvas(bitmap).also { view.draw(it) }
        mBitmap = bitmap
        mScreenshotCallback?.invoke()
        // The queued save is cleared after it runs, so each queued request is saved only once.
        mScreenshotCallback = null
        return bitmap
    }

    internal fun popularizeShareStatistics() {
        // Does nothing when no ShareImageExport service is registered.
        ServiceLocator.getService(ShareImageExport::class.java)?.showShareImage(App.getInstance())
    }
}
