/*
 * Lets a screen hold the current detail, readable and replaceable, and accept the DetailSetter
 * that supplies it.
 */
package com.lanlatra.video.module.player.detail

import com.lanlatra.bean2.IVideoDetail

/** 持有当前视频详情的页面 */
interface VideoDetailHolder {
    var videoDetail: IVideoDetail?

    /** 详情由外部设置时的入口 */
    fun attachSetter(setter: DetailSetter)
}
