/*
 * Fetches the user's promotion info as soon as the view exists, then shows the invite code, the
 * invite count and the ad-free time. The invite code is kept as shareInfo. Each of the three share
 * buttons first builds the share bitmap from it and then runs its own action. Until the info
 * arrives, the buttons do nothing.
 */
package com.lanlatra.video.modules.index.message

import android.widget.TextView
import app.share.ShareImageExport
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.bean2.PopularizeInfo
import com.lanlatra.video.modules.index.bean2.PopularizeShareInfo
import com.lanlatra.video.modules.index.messagemvp.IndexPresenter
import com.lanlatra.video.modules.index.messagemvp.IndexView
import com.lanlatra.video.modules.index.util.PopularizeShareCallback
import com.lanlatra.video.modules_index.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 推广页：设备登记后显示邀请码、已邀请人数与免广告时间，可复制推广链接、保存推广图或分享到其他应用。
 */
class PopularizeFragment : BaseFragment(R.layout.fragment_popularize), IndexView {

    /**
     * One callback instance serves bitmap creation and all three share actions.
     */
    private val shareCallback: ShareImageExport.ShareImageCallback = PopularizeShareCallback()

    /**
     * Null until the promotion info loads, and share returns early while it is.
     */
    private var shareInfo: PopularizeShareInfo? = null

    override fun onRootViewCreated() {
        setChildClickListener(R.id.tv_copy_link) { share { shareCallback.shareCopyLink(context) } }
        setChildClickListener(R.id.tv_save_image) { share { shareCallback.shareSaveLocal(context) } }
        setChildClickListener(R.id.tv_share_app) { share { shareCallback.shareToThirtyApp(context, R.id.tv_share_app) } }
        // Uses a new presenter directly, with its own observer. Errors go to onLoadError with no
        // extra data.
        IndexPresenter().loadPopularizeInfo(createObserver<BaseResponse<PopularizeInfo>>(
            onResponseSuccess = { showPopularizeInfo(it.data) },
            onResponseError = { onLoadError(it, null) }
        ))
    }

    override fun showPopularizeInfo(popularizeInfo: PopularizeInfo) {
        // The invite code becomes the id that the share bitmap and link are built from.
        shareInfo = PopularizeShareInfo(popularizeInfo.inviteCode)
        findView<TextView>(R.id.tv_invite_code).text = "我的邀请码：${popularizeInfo.inviteCode}"
        findView<TextView>(R.id.tv_invite_num).text = "已邀请 ${popularizeInfo.inviteNum} 人"
        // The server sends seconds, so 1,000 becomes 1,000,000 ms. A time that is not after now
        // shows the no-ad-free text.
        val freeAdMillis = popularizeInfo.freeAdTimestamp * 1000
        findView<TextView>(R.id.tv_free_ad_time).text = if (freeAdMillis > System.currentTimeMillis()) {
            "免广告至 " + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(freeAdMillis))
        } else {
            "暂无免广告时间"
        }
    }

    /** 先按当前邀请码生成推广图，再执行分享动作 */
    private fun share(action: () -> Unit) {
        val info = shareInfo ?: return
        // Both callback arguments are ignored, and the action runs whenever createShareBitmap
        // calls back.
        shareCallback.createShareBitmap(context, info) { _, _ -> action() }
    }
}
