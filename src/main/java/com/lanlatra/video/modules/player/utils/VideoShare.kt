/*
 * Opens the share dialog and routes the chosen platform by view id. The two poster targets render
 * a poster for the detail and send the bitmap with the video name. The copy-link id copies the
 * link. Any other id first saves a share image and then passes that id on for sharing to another
 * app.
 */
package com.lanlatra.video.modules.player.utils

import androidx.fragment.app.FragmentActivity
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.video.modules.player.fragment.ServiceFactory
import com.lanlatra.video.modules.player.fragment.ShareCallbackFactory
import com.lanlatra.video.modules_player.R

/**
 * 影片详情分享：微信、QQ 发分享海报，复制链接，“更多”保存分享图后交给其他应用。
 */
internal fun FragmentActivity.shareVideo(detail: VideoDetail) {
    val dialog = ServiceFactory()
    val shareCallback = VideoShareCallback()
    dialog.showShareDialog(this, { platform ->
        when (platform.id) {
            R.id.tv_share_wx -> ShareCallbackFactory().createPoster(this, detail) {
                dialog.shareBitmapToWeChat(this, it, detail.vodName)
            }
            R.id.tv_share_qq -> ShareCallbackFactory().createPoster(this, detail) {
                dialog.shareBitmapToQq(this, it, detail.vodName)
            }
            R.id.tv_share_copy_link -> shareCallback.shareCopyLink(this)
            else -> shareCallback.createShareBitmap(this, detail) { _, _ ->
                shareCallback.shareToThirtyApp(this, platform.id)
            }
        }
    })
}
