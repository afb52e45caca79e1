/*
 * Presents the home screens: each VideoActions call starts one IndexDataSource request and routes
 * its success or error to IndexView. Two pieces of state carry across calls. The first is the
 * channel list with the selected index, which selectChannel and refreshIndex read. The second is
 * the last filtered-library request that succeeded, which loadNextPage pages from. selectChannel
 * loads nothing until refreshChannels or refreshAll has filled the channel list.
 */
package com.lanlatra.video.modules.index.messagemvp

import android.content.Context
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.bean2.ClassType
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.IndexHomeData

/**
 * 首页各界面的 Presenter：把 VideoActions 转成 IndexPresenter 的请求，结果交给 IndexView。
 */
internal class ScheduleListener(context: Context) : BasePresenter<IndexDataSource, IndexView>(context), VideoActions {
    /**
     * Only refreshChannels and refreshAll store into this; reloadChannels and loadChannels show
     * their result without keeping it.
     */
    private var channels: List<ClassType> = emptyList()
    /**
     * Holds the last requested position even when it was out of range, so refreshIndex retries
     * that same position.
     */
    private var channelIndex = 0
    /**
     * Starts as the default request and is replaced only after a filtered load succeeds.
     */
    private var filteredPage = FilteredPage()

    /** 片库筛选的当前条件与页码，loadNextPage 取下一页 */
    private class FilteredPage(
        val filters: List<String?> = List(7) { null },
        val page: Int = 1,
        val pageSize: Int = 20,
    )

    override fun createModel(): IndexDataSource = IndexPresenter()

    override fun loadNextPage() {
        // Pages forward from the last successful request. If page 1 succeeded and page 2 then
        // fails, filteredPage stays on page 1, so the next call asks for page 2 again. Called
        // before any filtered load, it asks for page 2 of the default request (all filters null,
        // 20 items).
        val next = FilteredPage(filteredPage.filters, filteredPage.page + 1, filteredPage.pageSize)
        loadFiltered(next)
    }

    override fun reloadChannels() {
        // A response with null data is shown as an empty list.
        model.loadChannelTypes(createObserver(onResponseSuccess = { view.showChannelTypes(it.data ?: emptyList()) },
            onResponseError = { view.onLoadError(it) }))
    }

    override fun refreshChannels() {
        model.loadChannels("index", createObserver(onResponseSuccess = {
            channels = it.data ?: emptyList()
            view.showChannelTypes(channels)
        }, onResponseError = { view.onLoadError(it) }))
    }

    override fun selectChannel(pos: Int, channelSign: Int) {
        // This is stored before the bounds check, so a position beyond the current list is kept
        // and retried by refreshIndex.
        channelIndex = pos
        val channel = channels.getOrNull(pos) ?: return
        // onRefreshComplete is called on both success and error, so the refresh indicator always
        // ends.
        view.onLoadingStarted()
        model.loadIndexHome(channel.id, channelSign, createObserver<IndexHomeData>(onResponseSuccess = {
            view.showIndexHome(it)
            view.onRefreshComplete()
        }, onResponseError = {
            view.onLoadError(it)
            view.onRefreshComplete()
        }))
    }

    override fun refreshStoreFilters() {
        model.loadStoreFilters(createObserver(onResponseSuccess = { response -> response.data?.let { view.showStoreFilters(it) } },
            onResponseError = { view.onLoadError(it) }))
    }

    override fun refreshIndex() {
        // Always reloads with channelSign 0.
        selectChannel(channelIndex, 0)
    }

    override fun refreshMessageCount() {
        // No onResponseError is given, so IndexView hears nothing on failure; loadAds below works
        // the same way.
        model.loadMessageCount(createObserver(onResponseSuccess = { response -> response.data?.let { view.showMessageCount(it) } }))
    }

    override fun loadAds() {
        model.loadAdActivities(createObserver(onResponseSuccess = { view.showAdActivities(it.data ?: emptyList()) }))
    }

    override fun checkUpdate() {
        // Failures go to onUpdateCheckFailed rather than onLoadError.
        model.checkAppUpdate(createObserver(onResponseSuccess = { response -> response.data?.let { view.showAppUpdate(it) } },
            onResponseError = { view.onUpdateCheckFailed() }))
    }

    override fun loadConfig(onDone: () -> Unit) {
        // onDone runs on both success and error, so the caller's continuation never waits on this.
        // The config is stored in GlobalData only when data is present.
        model.loadAppConfig(createObserver(onResponseSuccess = { response ->
            response.data?.let { GlobalData.getInstance().put(ConfigBean::class.java, it) }
            onDone()
        }, onResponseError = { onDone() }))
    }

    /** 重新拉取频道，完成后（成功或失败）结束加载 */
    override fun refreshAll() {
        // Works like refreshChannels, but ends loading with hideLoading in both cases and sends no
        // error to the view.
        model.loadChannels("index", createObserver(onResponseSuccess = {
            channels = it.data ?: emptyList()
            view.showChannelTypes(channels)
            view.hideLoading()
        }, onResponseError = {
            view.hideLoading()
        }))
    }

    override fun updateVideoProgress(coverCount: Int, duration: Int, skipCount: Int, videoId: Int) {
        model.followVideo(duration, videoId, createObserver())
    }

    override fun toggleFollow(vodId: Int, type: Int) {
        // The view gets true on success and false on error, together with vodId.
        model.followVideo(vodId, type, createObserver(onResponseSuccess = { view.showFollowState(true, vodId) },
            onResponseError = { view.showFollowState(false, vodId) }))
    }

    override fun toggleLike(vodId: Int, playLine: Int, serial: Int, duration: Long, scheduled: Boolean) {
        model.likeVideo(vodId, playLine, serial, duration, scheduled, createObserver(
            onResponseSuccess = { view.showVideoLike(true, it.data) },
            onResponseError = { view.showVideoLike(false, null) }))
    }

    override fun loadCategoryPage(classId: Int, columnId: Int?, page: Int, selectedValue: Int) {

        model.loadCategoryVideos(classId, columnId, page, selectedValue, createObserver(
            onResponseSuccess = { response -> response.data?.let { view.showVideoPage(it) } },
            onResponseError = { view.onLoadError(it) }))
    }

    override fun deleteVideoLike(id: Int) {
        model.deleteVideoLike(id, createObserver(onResponseSuccess = { view.showVideoLikeDeleted(id, true) },
            onResponseError = { view.showVideoLikeDeleted(id, false) }))
    }

    override fun loadChannels(type: String) {
        model.loadChannels(type, createObserver(onResponseSuccess = { view.showChannelTypes(it.data ?: emptyList()) },
            onResponseError = { view.onLoadError(it) }))
    }

    override fun loadFilteredPage(
        type: String?,
        area: String?,
        year: String?,
        language: String?,
        initial: String?,
        sort: String?,
        tag: String?,
        page: Int,
        pageSize: Int,
    ) {
        // The list order must match the indexes read in loadFiltered.
        loadFiltered(FilteredPage(listOf(type, area, year, language, initial, sort, tag), page, pageSize))
    }

    private fun loadFiltered(request: FilteredPage) {
        val filters = request.filters
        // filteredPage is replaced before the page is shown, even when data is null, so paging
        // still moves forward.
        model.loadFilteredVideos(filters[0], filters[1], filters[2], filters[3], filters[4], filters[5], filters[6], request.page, request.pageSize, createObserver(
            onResponseSuccess = { response ->
                filteredPage = request
                response.data?.let { view.showVideoPage(it) }
            },
            onResponseError = { view.onLoadError(it) }))
    }

    override fun reportActivityWithCallback(activityId: Int, onResult: (Boolean, ActivityReportResult?) -> Unit) {
        // The result goes to the given callback rather than to IndexView; failure reports false
        // with null.
        model.reportActivity(activityId, createObserver(onResponseSuccess = { onResult(true, it.data) },
            onResponseError = { onResult(false, null) }))
    }

    override fun loadRecommendPage(createdAt: String, page: Int, pageSize: Int) {
        model.loadRecommendVideos(createdAt, page, pageSize, createObserver(
            onResponseSuccess = { response -> response.data?.let { view.showRecommendVideos(it) } },
            onResponseError = { view.onLoadError(it) }))
    }
}
