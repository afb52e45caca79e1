/*
 * Declares the actions a home screen can trigger. None returns a value, and loadConfig and
 * reportActivityWithCallback are the only ones that take callbacks. Several take the same
 * arguments as IndexPresenter requests; for example, loadFilteredPage has the seven nullable
 * filters plus paging of loadFilteredVideos.
 */
package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.video.modules.index.bean2.ActivityReportResult

internal interface VideoActions {
    fun loadNextPage()

    fun reloadChannels()

    fun refreshChannels()

    fun selectChannel(pos: Int, channelSign: Int)

    fun refreshStoreFilters()

    fun refreshIndex()

    fun refreshMessageCount()

    fun loadAds()

    fun checkUpdate()

    /** 取应用配置存入 GlobalData，完成后（成功或失败）调用 onDone */
    fun loadConfig(onDone: () -> Unit)

    fun refreshAll()

    fun updateVideoProgress(coverCount: Int, duration: Int, skipCount: Int, videoId: Int)

    fun toggleFollow(vodId: Int, type: Int)

    /**
     * Takes the same arguments as IndexPresenter.likeVideo, including scheduled.
     */
    fun toggleLike(vodId: Int, playLine: Int, serial: Int, duration: Long, scheduled: Boolean)

    fun loadCategoryPage(classId: Int, columnId: Int?, page: Int, selectedValue: Int)

    fun deleteVideoLike(id: Int)

    fun loadChannels(type: String)

    fun loadFilteredPage(
        type: String?,
        area: String?,
        year: String?,
        language: String?,
        initial: String?,
        sort: String?,
        tag: String?,
        page: Int,
        pageSize: Int,
    )

    /**
     * 上报活动
     *
     * @param activityId 活动id
     */
    fun reportActivityWithCallback(activityId: Int, onResult: (Boolean, ActivityReportResult?) -> Unit)

    fun loadRecommendPage(createdAt: String, page: Int, pageSize: Int)
}
