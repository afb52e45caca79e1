/*
 * Produces a share poster bitmap for a video for the share dialog, along with the name parts used
 * when the poster is saved. createPoster fills a cached poster layout with the video's texts and a
 * QR code and measures it at its natural size. It then loads the cover with Glide into a
 * PosterCoverTarget. Each time that target reports the poster view, screenshot() draws it into a
 * reused bitmap, and the callback receives it unless the returned handle has been disposed.
 */
package com.lanlatra.video.modules.player.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep

import com.lanlatra.basic.app.App
import com.lanlatra.basic.global.GlobalInfo
import com.bumptech.glide.Glide
import com.lanlatra.basic.qrcode.QRCodeEncoder
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.Disposable
import com.lanlatra.basic.util.DisposableUtils
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.formatImageUrl
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules_player.R
import com.tencent.mmkv.MMKV

import com.google.zxing.BarcodeFormat
import app.share.ShareDialog

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

@Keep
class VideoShareCallbackV2 : ShareDialog.PosterFactory {

    private var mPosterView: WeakReference<View>? = null
    /**
     * Held softly so the poster bitmap can be reused across screenshots yet still be freed under
     * memory pressure.
     */
    private var mPosterBitmap: SoftReference<Bitmap>? = null
    /**
     * The cached QR bitmap and the URL it encodes; buildQrCodeBitmap encodes again only when the
     * URL changes.
     */
    private var mQrCodeBitmap: Bitmap? = null
    private var mQrCodeUrl: String? = null

    override fun getShareSaveSuffix(data: Parcelable?): String {
        // A vodId of 42 gives "sp42"; data that is not a VideoDetail gives "spnull".
        return "sp${(data as? VideoDetail)?.vodId}"
    }

    override fun getShareSaveLocalName(data: Parcelable?): String {
        // The cast throws when data is not a VideoDetail, including when it is null.
        val name = (data as VideoDetail).vodName
        val identifier = AppInfoUtil.getAppName(App.getInstance())
        // The name is the app name, followed by the video title in quotes and a fixed suffix in
        // parentheses.
        return "$identifier (\"${name}\"分享海报)"
    }

    override fun createPoster(context: Context, data: Parcelable?, callback: (Bitmap) -> Unit): Disposable {
        // The same cast rule applies here: data must be a non-null VideoDetail.
        val detail = data as VideoDetail
        val disposable = DisposableUtils.create {}
        val activity = ActivityUtils.getActivityByContext(context, Activity::class.java)
        getPosterView(activity, detail) {
            // Each report is checked, since PosterCoverTarget can call back more than once and the
            // caller may dispose in between.
            if (!disposable.isDisposed())
                callback.invoke(screenshot(it))
        }
        return disposable
    }

    private fun getPosterView(activity: Activity, detail: VideoDetail, block: (View) -> Unit) {
        // Texts and measurement are set on every call, also when the cached view is reused.
        val posterView = (mPosterView?.get() ?: LayoutInflater.from(activity).inflate(
                R.layout.layout_video_detail_share_poster,
                activity.window?.decorView as? ViewGroup,
                false
            )).let { view ->
            mPosterView = WeakReference(view)
            view.findViewById<TextView>(R.id.tv_title).text = detail.vodName
            view.findViewById<TextView>(R.id.tv_summary).text = detail.vodBlurb
            // Blank parts are dropped and the rest are joined with a full-width bar; for example
            // 2021, Drama and blank give "2021｜Drama".
            view.findViewById<TextView>(R.id.tv_tag).text = detail.run {
                listOf(vodYear, typeName, vodArea).filterNot {
                    it.isNullOrBlank()
                }.joinToString("｜")
            }
            view.measureView()
            view
        }

        posterView.findViewById<ImageView>(R.id.iv_qrcode).let {
            val qrcodeUrl = getShareUrl(null)
            val context = it.context
            val qrCodeBitmap = buildQrCodeBitmap(context)
            // The tag holds the URL already shown, so the image is set again only when the share
            // URL changes.
            if (it.tag != qrcodeUrl) {
                it.tag = qrcodeUrl
                it.setImageBitmap(qrCodeBitmap)
            }
        }
        // The measured size of iv_cover is valid here only because measureView ran when the view
        // was filled in.
        val coverImageView = posterView.findViewById<ImageView>(R.id.iv_cover)
        // The cover is decoded to the measured size of iv_cover and center-cropped to fill that
        // box.
        Glide.with(activity).load(formatImageUrl(detail.vodPic))
            .placeholder(activity.placeholderDrawable())
            .override(coverImageView.measuredWidth, coverImageView.measuredHeight)
            .centerCrop()
            .into(PosterCoverTarget(coverImageView, block, posterView))
    }

    /**
     * 二维码
     */
    private fun buildQrCodeBitmap(context: Context): Bitmap? {
        val qrCodeUrl = getShareUrl(null)
        // A null or unchanged URL returns the cached bitmap without encoding. A new URL is encoded
        // at 60 by 60 dp with no logo, and the old bitmap is recycled.
        return if (qrCodeUrl != null && qrCodeUrl != mQrCodeUrl) {

            QRCodeEncoder()
                .encode(
                    qrCodeUrl, BarcodeFormat.QR_CODE,
                    context.dpToPx(60f),
                    context.dpToPx(60f),
                )
                .also {
                    mQrCodeBitmap?.recycle()
                    mQrCodeBitmap = it
                    mQrCodeUrl = qrCodeUrl
                }
        } else {
            mQrCodeBitmap
        }
    }

    /**
     * UNSPECIFIED in both directions lets the poster take the size its layout asks for, not a size
     * set by the screen.
     */
    private fun View.measureView() {
        measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        layout(0, 0, measuredWidth, measuredHeight)
    }

    internal fun screenshot(view: View): Bitmap {
        var bitmap = mPosterBitmap?.get()
        // A cached bitmap is reused only if it is still reachable, not recycled, and exactly the
        // view's measured size; otherwise a new one is made.
        if (bitmap == null || bitmap.isRecycled || bitmap.width != view.measuredWidth
            || bitmap.height != view.measuredHeight
        ) {
            bitmap?.recycle()
            mPosterBitmap = null
            // ARGB_8888 keeps alpha at four bytes per pixel, so a 720 by 1280 poster takes about
            // 3.7 MB.
            bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight,
                Bitmap.Config.ARGB_8888,
            )
            mPosterBitmap = SoftReference<Bitmap>(bitmap)
        }
        // Every call draws into the same bitmap, so a bitmap returned by an earlier call is
        // overwritten by the next one.
        Canvas(bitmap).also { view.draw(it) }
        return bitmap
    }

    /**
     * Prefers a stored share_short_url. Otherwise it uses the config URL with invite, aid, pid and
     * app version parameters when an invite code exists, and falls back to the bare config URL or
     * null.
     */
    fun getShareUrl(detail: Parcelable?): String? {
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
}
