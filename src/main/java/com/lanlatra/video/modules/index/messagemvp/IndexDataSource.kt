/*
 * Declares the requests behind the home, channel, library, like and follow screens. Each method
 * returns nothing and hands its outcome to the Observer it is given. Every observer except the one
 * for loadIndexHome expects a BaseResponse wrapper. ScheduleListener is the caller shown here, and
 * it builds each observer with createObserver.
 */
package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.ClassType
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.bean2.PopularizeInfo
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.bean2.SimpleVideo
import com.lanlatra.bean2.VideoLike
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity
import com.lanlatra.video.modules.index.bean2.HomeRecommendSimpleVideo
import com.lanlatra.video.modules.index.bean2.IndexHomeData
import com.lanlatra.video.modules.index.bean2.IndexHomeRecommendData
import com.lanlatra.video.modules.index.bean2.VideoStoreFilters
import io.reactivex.rxjava3.core.Observer

/**
 * 首页数据源：结果都交给传入的 Observer。
 */
interface IndexDataSource {
    fun loadAdActivities(result: Observer<BaseResponse<List<AdActivity>>>)

    fun loadRankVideos(classId: Int, type: Int, page: Int, limit: Int, result: Observer<BaseResponse<BasePageBean<SimpleVideo>>>)

    fun loadMessageCount(result: Observer<BaseResponse<MessageCountType>>)

    fun reportActivity(activityId: Int, result: Observer<BaseResponse<ActivityReportResult>>)

    fun loadHomeRecommend(result: Observer<BaseResponse<IndexHomeRecommendData>>)

    fun loadPopularizeInfo(result: Observer<BaseResponse<PopularizeInfo>>)

    /**
     * The observer takes IndexHomeData directly, with no BaseResponse around it. ScheduleListener
     * passes the id of an entry from its loaded channel list, and passes 0 as channelSign when it
     * refreshes.
     */
    fun loadIndexHome(channelId: Int, channelSign: Int, result: Observer<IndexHomeData>)

    fun loadRecommendVideos(createdAt: String, page: Int, pageSize: Int, result: Observer<BaseResponse<BasePageBean<HomeRecommendSimpleVideo>>>)

    /**
     * ScheduleListener calls this from both toggleFollow and updateVideoProgress.
     */
    fun followVideo(vodId: Int, type: Int, result: Observer<BaseResponse<Void>>)

    fun checkAppUpdate(result: Observer<BaseResponse<UpdateBean>>)

    fun loadAppConfig(result: Observer<BaseResponse<ConfigBean>>)

    fun loadChannelTypes(result: Observer<BaseResponse<List<ClassType>>>)

    fun loadSearchRecommend(result: Observer<BaseResponse<BasePageBean<SearchRecommend>>>)

    /**
     * Carries a playback position (duration) and the line and episode with the like.
     * VideoDetailActivity's collect flow sends the same data through its own presenter.
     */
    fun likeVideo(vodId: Int, playLine: Int, serial: Int, duration: Long, scheduled: Boolean, result: Observer<BaseResponse<VideoLike>>)

    /** 片库筛选，为 null 的条件按 "-1" 发送 */
    fun loadFilteredVideos(
        type: String?,
        area: String?,
        year: String?,
        language: String?,
        initial: String?,
        sort: String?,
        tag: String?,
        page: Int,
        pageSize: Int,
        result: Observer<BaseResponse<BasePageBean<SimpleVideo>>>,
    )

    /**
     * columnId may be null and is passed through as given.
     */
    fun loadCategoryVideos(vid: Int, columnId: Int?, page: Int, size: Int, result: Observer<BaseResponse<BasePageBean<SimpleVideo>>>)

    fun deleteVideoLike(id: Int, result: Observer<BaseResponse<Void>>)

    /**
     * The type string selects a channel set; ScheduleListener passes "index" for the home
     * channels.
     */
    fun loadChannels(type: String, result: Observer<BaseResponse<List<ClassType>>>)

    fun loadStoreFilters(result: Observer<BaseResponse<VideoStoreFilters>>)
}
