/*
 * Sends text to other apps. copyLink puts it on the clipboard, while shareToWeChat and shareToQq
 * start an explicit activity in that app after isAppInstalled finds its package. shareToWeibo
 * opens a system chooser for any plain-text ACTION_SEND handler. Every started intent carries
 * FLAG_ACTIVITY_NEW_TASK, so the passed Context need not be an Activity. showSharePlatformPicker
 * shows a SharePlatformDialog and leaves the choice to the caller's listener.
 */
package com.lanlatra.video.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.lanlatra.basic.dialog.DialogUtils
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.showToast
import com.lanlatra.bean2.SharePlatform
import com.lanlatra.video.common.R
import com.lanlatra.video.feature.base.dialog.SharePlatformDialog
import app.share.ShareActions

class ShareHandler : ShareActions {

    override fun copyLink(context: Context, content: String) {
        // Any Throwable from the clipboard service or the cast is caught, and its toString is
        // shown as the toast text.
        try {
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText(null, content))
            context.showToast(R.string.copy_success)
        } catch (t: Throwable) {
            context.showToast(t.toString())
        }
    }

    override fun shareToWeChat(context: Context, content: String) {
        // When the package is missing, a toast is shown and no intent is started.
        if (isAppInstalled(context, "com.tencent.mm")) {
            val intent = Intent()
            val cop = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
            intent.component = cop
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, content)
            intent.putExtra("Kdescription", if (TextUtils.isEmpty(content)) "" else content)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            context.showToast("您需要安装微信客户端")
        }
    }

    /**
     * Example: with app name A and place name B it returns A邀请加入B一起看剧; shareToWeibo uses it for
     * both the subject and the chooser title.
     */
    private fun buildInviteText(context: Context, invitePlaceName: String): String {
        return "${AppInfoUtil.getAppName(context)}邀请加入${invitePlaceName}一起看剧"
    }

    /**
     * There is no install check here: the chooser lists whatever apps accept a text/plain
     * ACTION_SEND.
     */
    override fun shareToWeibo(context: Context, content: String, title: String) {
        val webIntent = Intent()
        webIntent.action = Intent.ACTION_SEND
        webIntent.type = "text/plain"
        webIntent.putExtra(Intent.EXTRA_SUBJECT, buildInviteText(context, title))
        webIntent.putExtra(Intent.EXTRA_TEXT, content)
        webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(Intent.createChooser(webIntent, buildInviteText(context, title)))
    }

    override fun showSharePlatformPicker(
        context: Context,
        itemClickListener: (SharePlatform) -> Unit
    ) {
        DialogUtils.show(SharePlatformDialog(context, itemClickListener, R.raw.thirty_share_platform_only_text))
    }

    override fun shareToQq(context: Context, content: String) {
        if (isAppInstalled(context, "com.tencent.mobileqq")) {
            val intent = Intent("android.intent.action.SEND")
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
            intent.putExtra(Intent.EXTRA_TEXT, content)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.component = ComponentName(
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity"
            )
            context.startActivity(intent)
        } else {
            context.showToast("您需要安装QQ客户端")
        }
    }

    /**
     * Returns false for null or blank names, where trim drops every char up to the space code.
     * Otherwise it scans getInstalledPackages(0) in order for an exact package name match.
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        if (packageName == null || "" == packageName.trim { it <= ' ' }) {
            return false
        }
        val pm = context.packageManager
        val pinfo = pm.getInstalledPackages(0)
        for (i in pinfo.indices) {
            if (packageName == pinfo[i].packageName) {
                return true
            }
        }
        return false
    }
}
