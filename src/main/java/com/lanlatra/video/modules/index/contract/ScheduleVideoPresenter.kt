package com.lanlatra.video.modules.index.contract

/**
 * 排期表某一天的影片
 */
interface ScheduleVideoPresenter {
    /**
     * @param date yyyy-MM-dd
     * @param typeId 影视分类，0 为综合
     */
    fun loadScheduleVideos(date: String, typeId: Int, page: Int, pageSize: Int)
}
