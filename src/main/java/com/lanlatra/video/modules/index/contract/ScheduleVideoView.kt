/*
 * Lets a schedule screen receive one page of a day's videos from its presenter, together with the
 * context it owns.
 */
package com.lanlatra.video.modules.index.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.video.modules.index.bean2.ScheduleVideo

interface ScheduleVideoView : ContextOwner {
    /** 显示某一天排期的影片 */
    fun showScheduleVideos(videos: BasePageBean<ScheduleVideo>)
}
