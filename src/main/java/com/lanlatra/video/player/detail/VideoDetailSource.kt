/*
 * Exposes a possibly null video detail and accepts a callback, or null, for detail results.
 */
package com.lanlatra.video.player.detail

import com.lanlatra.bean2.IVideoDetail

interface VideoDetailSource {

    /**
     * 获取视频详情
     */
    val videoDetail: IVideoDetail?

    /** 设置详情结果回调 */
    fun setDetailCallback(callback: VideoDetailCallback?)
}
