/*
 * Callbacks through which the presenter hands danmaku results back; both load callbacks have empty
 * default bodies, so implementers override only what they need.
 */
package com.lanlatra.video.chatroom

import com.lanlatra.bean2.DanmakuBean

interface DanmakuView {
    fun onSendResult(success: Boolean, danmakuBean: DanmakuBean?)

    fun onDanmakusLoaded(
        list: List<DanmakuBean>,
        setNumberIndex: Int,
        videoId: Int,
        page: Int,
        seconds: Int
    ) {
    }

    fun onLoadFailed(setNumberIndex: Int, videoId: Int, page: Int, seconds: Int) {}
}
