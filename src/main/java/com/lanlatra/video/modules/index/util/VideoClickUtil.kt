/*
 * Opens the "/player/detail" route when a video view is clicked. The id is passed as a string
 * under "video_id", the key VideoDetailActivity reads as EXTRA_VIDEO_ID.
 */
package com.lanlatra.video.modules.index.util

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.bean2.SimpleVideo

/**
 * 点击视频打开详情页。
 */
object VideoClickUtil {
    fun bindClick(view: View, video: SimpleVideo) {
        view.setOnClickListener {
            ARouter.getInstance().build("/player/detail")
                .withString("video_id", video.id.toString())
                .navigation(view.context)
        }
    }
}
