/*
 * Implements ShareDialog with plain system intents. Text is copied to the clipboard or sent
 * through a chooser. Bitmaps are written to a cache file and sent as a content URI to one target
 * package. The share panel is a simple list dialog whose reference is kept so dismissShareDialog
 * can close it. Every bitmap share goes through shareBitmap; the targets differ only in package
 * name and in the hint shown when that package has no matching activity.
 */
package com.lanlatra.video.share

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import androidx.core.content.FileProvider
import app.share.ShareDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lanlatra.basic.util.showToast
import com.lanlatra.bean2.SharePlatform
import com.lanlatra.video.common.R
import java.io.File
import java.io.FileOutputStream

/**
 * 分享面板与分享动作：文字走剪贴板或系统分享，图片存入缓存后经 AppFileProvider 交给目标应用。
 */
class ShareDialogImpl : ShareDialog {

    /**
     * Replaced on each showShareDialog call, so only the latest dialog can be dismissed.
     */
    private var dialog: Dialog? = null

    override fun copyText(context: Context, text: CharSequence?) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has no label.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text))
        context.showToast(R.string.copy_success)
    }

    override fun dismissShareDialog(context: Context) {
        dialog?.dismiss()
        dialog = null
    }

    override fun handleActivityResult(context: Context, requestCode: Int, resultCode: Int, dataIntent: Intent?) {
        // Shares go through system intents only; no SDK waits for a result.
    }

    override fun shareBitmapToQq(context: Context, bitmap: Bitmap, text: String?) {
        shareBitmap(context, bitmap, text, "com.tencent.mobileqq", "您需要安装QQ客户端")
    }

    override fun shareBitmapToQzone(context: Context, bitmap: Bitmap, text: String?) {
        shareBitmap(context, bitmap, text, "com.qzone", "您需要安装QQ空间客户端")
    }

    override fun shareBitmapToWeChat(context: Context, bitmap: Bitmap, text: String?) {
        shareBitmap(context, bitmap, text, "com.tencent.mm", "您需要安装微信客户端")
    }

    override fun shareBitmapToWeChatMoments(context: Context, bitmap: Bitmap, text: String?) {
        shareBitmap(context, bitmap, text, "com.tencent.mm", "您需要安装微信客户端")
    }

    override fun shareBitmapToWeibo(context: Context, bitmap: Bitmap, text: String?) {
        shareBitmap(context, bitmap, text, "com.sina.weibo", "您需要安装微博客户端")
    }

    override fun shareObject(context: Context, text: String?, data: Parcelable?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // FLAG_ACTIVITY_NEW_TASK lets this start even from a context that is not an Activity.
        context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun showShareDialog(context: Context, listener: (SharePlatform) -> Unit, mode: Int) {
        val platforms = listOf(
            platform(R.id.tv_share_wx, "微信"),
            platform(R.id.tv_share_qq, "QQ"),
            platform(R.id.tv_share_copy_link, "复制链接"),
            platform(R.id.tv_share_more, "更多")
        )
        dialog = AlertDialog.Builder(context)
            .setItems(platforms.map { it.name }.toTypedArray()) { _, which -> listener(platforms[which]) }
            .show()
    }

    /**
     * SharePlatform is built through Gson from a JSON object holding only id and name. Its other
     * fields keep Gson's defaults.
     */
    private fun platform(id: Int, name: String): SharePlatform =
        Gson().fromJson(JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
        }, SharePlatform::class.java)

    private fun shareBitmap(context: Context, bitmap: Bitmap, text: String?, packageName: String, missingHint: String) {
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // The same file name is used on every share, so each share overwrites the previous image.
        val file = File(dir, "share_image.png")
        // PNG is lossless, so the quality of 100 does not change the output. Compression runs on
        // the calling thread.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority must match a FileProvider declared for this app as the package name plus
        // .fileprovider, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        intent.setPackage(packageName)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // The read grant lets the target app open the content URI; without it the image cannot be
        // read.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no activity in the target package can handle the send, the hint toast is shown
        // instead.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.showToast(missingHint)
        }
    }
}
