/*
 * Serves the home screen's network data: each public method builds an Observable from a service
 * obtained through getService or the default api, wraps it with applySchedulers and subscribes the
 * caller's Observer. Most methods are a single request, but a few combine requests with zip or
 * flatMap. loadChannels merges channels with a home recommendation preload. fetchIndexHome merges
 * columns with banners. loadPopularizeInfo registers the device and then fetches popularize info
 * plus the free-ad time. State lives in the companion object and is shared by all instances, so
 * calling loadChannels("index") before loadHomeRecommend lets the preloaded recommendation be used
 * once instead of a second request.
 */
package com.lanlatra.video.modules.index.messagemvp

import android.os.Build
import cn.fxlcy.anative.Native
import com.lanlatra.basic.app.App
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.exception.ResponseException
import com.lanlatra.basic.global.AppConfig
import com.lanlatra.basic.global.ChannelConfig
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.SignUtils
import core.store.Prefs
import com.lanlatra.basic.util.onErrorDefault
import com.lanlatra.bean2.ClassType
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.bean2.PopularizeInfo
import com.lanlatra.bean2.PopularizePostInfo
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.bean2.SimpleVideo
import com.lanlatra.bean2.VideoLike
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.api.ActivityApi
import com.lanlatra.video.modules.index.api.HomeApi
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity
import com.lanlatra.video.modules.index.bean2.HomeRecommendSimpleVideo
import com.lanlatra.video.modules.index.bean2.IndexHomeData
import com.lanlatra.video.modules.index.bean2.IndexHomeRecommendData
import com.lanlatra.video.modules.index.bean2.VideoStoreFilters
import com.tencent.mmkv.MMKV
import app.mvp.ApiPresenter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

/**
 * 首页相关数据的 Presenter：频道、首页栏目、推荐、榜单、片库筛选、广告活动、推广信息等。
 */
internal class IndexPresenter : ApiPresenter<HomeApi>(), IndexDataSource {

    /**
     * 拉取广告活动，只保留有效的活动
     */
    override fun loadAdActivities(result: Observer<BaseResponse<List<AdActivity>>>) {
        // Builds ActivityApi against getBaseUrl (URL_API) rather than using the HomeApi behind
        // api.
        val apiCall = getService(getBaseUrl(), ActivityApi::class.java).getAdActivities()
            .map { response ->
                response.data = response.data?.filter { it.isValid }
                // The response object itself is mutated and returned: data now holds only entries
                // whose isValid is true, and a null data stays null.
                response
            }

        applySchedulers(apiCall).subscribe(result)
    }

    /**
     * 获取榜单数据，type 排行榜类型（1：日榜，2：周榜，3：月榜）
     */
    override fun loadRankVideos(
        classId: Int,
        /** 1：日榜，2：周榜，3：月榜 */
        type: Int,
        page: Int,
        limit: Int,
        result: Observer<BaseResponse<BasePageBean<SimpleVideo>>>,
    ) {
        // The numeric type becomes the string the rank endpoint takes: 2 gives week, 3 gives
        // month, and 1 or any other value falls back to day, so type 9 loads the daily list.
        val rankVideos = getService(URLConfig.URL_API_STORE)
            .getRankVideos(AppConfig.Platform.getAppId(), classId, when (type) {
                2 -> "week"
                3 -> "month"
                else -> "day"
            }, page)
            // 错误重试2次
            .retry(2)
        // With retry(2) a failing request is attempted at most three times before the Observer
        // sees onError.
        applySchedulers(rankVideos).subscribe(result)
    }

    /**
     * 未读消息数量
     */
    override fun loadMessageCount(result: Observer<BaseResponse<MessageCountType>>) {
        applySchedulers(api.getUnreadMessageCount()).subscribe(result)
    }

    /**
     * 活动上报，请求参数带签名
     */
    override fun reportActivity(
        activityId: Int,
        result: Observer<BaseResponse<ActivityReportResult>>,
    ) {
        // The signature covers activityId plus device, and the same two values are also sent as
        // separate arguments.
        val map = hashMapOf<String, Any>(
            "activityId" to activityId
        )

        val device = AppInfoUtil.getDevice(App.getInstance())
        map["device"] = device

        val activityApi = getService(getBaseUrl(), ActivityApi::class.java)
        applySchedulers(activityApi.reportActivity(activityId, AppInfoUtil.getDevice(App.getInstance()), SignUtils.sign(map, Native.gpk())))
            .subscribe(result)
    }

    override fun loadHomeRecommend(result: Observer<BaseResponse<IndexHomeRecommendData>>) {
        val cachedResponse = cachedHomeRecommend
        if (cachedResponse != null) {
            // 优先使用预加载的数据
            Observable.just(cachedResponse).subscribe(result)
            // Cleared after delivery so the preload serves one call only; the cached response is
            // emitted on the caller's thread without applySchedulers.
            cachedHomeRecommend = null
            return
        }
        applySchedulers(fetchHomeRecommend()).subscribe(result)
    }

    /**
     * Registers the device first and then fetches popularize info, so the Observer receives the
     * fetchPopularizeInfo result, not the registration response.
     */
    override fun loadPopularizeInfo(result: Observer<BaseResponse<PopularizeInfo>>) {
        val kv = MMKV.defaultMMKV()

        val lastChannelCode = reportedChannel.get()

        val channelCode = ChannelConfig.getChannel()

        // 重置缓存，确保每次都能拿到最新数据
        cachedPopularizeInfo = null

        // Read from the MMKV key install_invite_code and may be null; it is both signed inside
        // PopularizePostInfo and sent on its own.
        val inviteCode = kv.decodeString("install_invite_code")
        PopularizePostInfo()
            .also {
                it.channel = channelCode
                it.inviteCode = inviteCode
            }
            .let {
                // The OS string is built from Build.VERSION.RELEASE, e.g. "Android 14", and the
                // user id is sent only when User.isLogin() is true, otherwise null.
                val registerDevice = getService(URLConfig.URL_API_V2)
                    .registerDevice(AppInfoUtil.getDevice(App.getInstance()), inviteCode, SignUtils.sign(it, Native.gpk()),
                        "Android ${Build.VERSION.RELEASE}",
                        Build.MODEL,
                        User.getInstance().takeIf { User.isLogin() }?.id?.toString()
                    )
                    .flatMap { response ->
                        if (response.code == BaseResponse.CODE_SUCCESS) {
                            // reportedChannel records the channel only on a success code;
                            // popularize info is fetched whatever the code, but an error from
                            // registerDevice ends the chain before this point.
                            reportedChannel.getAndSet(channelCode)
                        }
                        fetchPopularizeInfo()
                    }
                applySchedulers(registerDevice).subscribe(result)
            }
    }

    override fun loadIndexHome(
        channelId: Int,
        channelSign: Int,
        result: Observer<IndexHomeData>,
    ) {
        applySchedulers(fetchIndexHome(channelId, channelSign)).subscribe(result)
    }

    override fun loadRecommendVideos(createdAt: String, page: Int, pageSize: Int, result: Observer<BaseResponse<BasePageBean<HomeRecommendSimpleVideo>>>) {
        applySchedulers(getService(URLConfig.URL_API_V2).getGuessLike(createdAt, page, pageSize))
            .subscribe(result)
    }

    override fun followVideo(vodId: Int, type: Int, result: Observer<BaseResponse<Void>>) {
        applySchedulers(api.followVod(vodId, type)).subscribe(result)
    }

    /**
     * 检查应用更新
     */
    override fun checkAppUpdate(result: Observer<BaseResponse<UpdateBean>>) {
        val activityApi = getService(URLConfig.URL_API_SYSTEM, ActivityApi::class.java)
        applySchedulers(activityApi.checkUpdate(2, AppInfoUtil.getVersionName(App.getInstance())))
            .subscribe(result)
    }

    /**
     * 应用配置
     */
    override fun loadAppConfig(result: Observer<BaseResponse<ConfigBean>>) {
        applySchedulers(getService(URLConfig.URL_API_STORE).getAppConfig(AppConfig.Platform.getAppId()))
            .subscribe(result)
    }

    /**
     * 获取所有频道类型列表
     */
    override fun loadChannelTypes(result: Observer<BaseResponse<List<ClassType>>>) {
        applySchedulers(getService(URLConfig.URL_API_STORE).getRankCategories(AppConfig.Platform.getAppId()))
            .subscribe(result)
    }

    /**
     * 获取搜索推荐列表
     */
    override fun loadSearchRecommend(result: Observer<BaseResponse<BasePageBean<SearchRecommend>>>) {
        applySchedulers(getService(URLConfig.URL_API_STORE).getSearchRecommend(AppConfig.Platform.getAppId()))
            .subscribe(result)
    }

    /**
     * When scheduled is false no schedulers are applied, and the request subscribes on the caller's
     * thread.
     */
    override fun likeVideo(vodId: Int, playLine: Int, serial: Int, duration: Long, scheduled: Boolean, result: Observer<BaseResponse<VideoLike>>) {
        var likeVideo = api.addVideoLike(vodId, playLine, serial, duration)
        if (scheduled) {
            likeVideo = applySchedulers(likeVideo)
        }
        likeVideo.subscribe(result)
    }

    override fun loadFilteredVideos(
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
    ) {
        // Each missing filter is sent as "-1". Note the mapping: language goes to typeId2, area to
        // region and initial to endState, so a call with only year "2020" sends "-1" for every
        // other filter.
        val videoLibrary = getService(URLConfig.URL_API)
            .getVideoLibrary(
                AppConfig.Platform.getAppId(),
                typeId = type ?: "-1",
                typeId2 = language ?: "-1",
                tagId = tag ?: "-1",
                sort = sort ?: "-1",
                region = area ?: "-1",
                year = year ?: "-1",
                endState = initial ?: "-1",
                page = page
            )
        applySchedulers(videoLibrary).subscribe(result)
    }

    /**
     * Base URL for the getService(getBaseUrl(), ActivityApi) calls in loadAdActivities and
     * reportActivity.
     */
    override fun getBaseUrl(): String {
        return URLConfig.URL_API
    }

    override fun loadCategoryVideos(vid: Int, columnId: Int?, page: Int, size: Int, result: Observer<BaseResponse<BasePageBean<SimpleVideo>>>) {
        applySchedulers(getService(URLConfig.URL_API_STORE).getColumnVideos(AppConfig.Platform.getAppId(), columnId, page))
            .subscribe(result)
    }

    override fun deleteVideoLike(id: Int, result: Observer<BaseResponse<Void>>) {
        // The id is sent to the API as a string.
        applySchedulers(api.deleteVideoLike(id.toString()))
            .subscribe(result)
    }

    /**
     * 频道栏目；首页频道会按本地保存的频道顺序排序
     */
    override fun loadChannels(type: String, result: Observer<BaseResponse<List<ClassType>>>) {
        // Only type "index" takes the home-columns path with preloading and reordering; any other
        // type is a plain getClassTypes request.
        val op: Observable<BaseResponse<List<ClassType>>> = if (type == "index") {
            getService(URLConfig.URL_API_STORE)
                .getHomeColumns(AppConfig.Platform.getAppId())
                .flatMap { response ->
                    val channels = response.data
                    // zip waits for both the recommendation and the channel response, so channels
                    // reach the Observer only after the recommendation returns, and an error from
                    // it fails the channel load too; the recommendation itself is mapped to Unit
                    // and dropped.
                    if (channels != null && channels.isNotEmpty()) {
                        // 频道列表不为空时，顺带预加载首页推荐数据
                        Observable.zip(
                            fetchHomeRecommend().map { recommend ->
                                if (recommend.data != null) {
                                    // Kept only when data is non-null, for the next
                                    // loadHomeRecommend to consume.
                                    cachedHomeRecommend = recommend
                                }
                                Unit
                            },
                            Observable.create<BaseResponse<List<ClassType>>> { emitter -> emitter.onNext(response) }
                        ) { _, channelResponse -> channelResponse }
                    } else {
                        // An empty or null channel list is passed on without preloading.
                        Observable.create<BaseResponse<List<ClassType>>> { emitter -> emitter.onNext(response) }
                    }
                }
                .map {
                    val classTypes = it.data
                    if (classTypes != null) {
                        // The server order is saved under video_channel_server_list before the
                        // reordering below runs.
                        Prefs.putList("video_channel_server_list", it.data, ClassType::class.java)
                        // User order saved under video_channel_list_V2; when it is null the server
                        // order is kept.
                        val favorites: List<ClassType>? = Prefs.getList("video_channel_list_V2")
                        if (favorites != null) {
                            // 按本地保存的频道顺序排序，本地没有的排在后面
                            Collections.sort(classTypes) { type1, type2 ->
                                val idx1 = favorites.indexOfFirst { favorite -> favorite.id == type1.id }
                                val idx2 = favorites.indexOfFirst { favorite -> favorite.id == type2.id }

                                // A channel in the saved list sorts before one that is not, two
                                // saved channels follow their saved index, and two unsaved ones
                                // compare equal. Example: saved ids [5, 3] with server ids [3, 7,
                                // 5] gives 5, 3, 7.
                                if (idx1 != -1 || idx2 != -1) {
                                    if (idx1 == -1 || (idx2 != -1 && idx1 > idx2)) 1 else -1
                                } else {
                                    0
                                }
                            }
                        }
                    }

                    // The list was sorted in place, so the same response object is emitted.
                    it
                }
        } else {
            getService(URLConfig.URL_API_STORE)
                .getClassTypes(AppConfig.Platform.getAppId(), type)
        }
        applySchedulers(op).subscribe(result)
    }

    override fun loadStoreFilters(result: Observer<BaseResponse<VideoStoreFilters>>) {
        applySchedulers(getService(URLConfig.URL_API_STORE).getVideoStoreFilters(AppConfig.Platform.getAppId()))
            .subscribe(result)
    }

    /**
     * 首页栏目和轮播图合并为首页数据，轮播图请求失败时按空列表处理
     */
    private fun fetchIndexHome(channelId: Int, channelSign: Int, needRecommend: Boolean = false): Observable<IndexHomeData> {
        // A banner request error is replaced by a success with an empty list, but an error from
        // the columns request fails the whole Observable.
        return Observable.zip(
            getService(URLConfig.URL_API_STORE).getHomeVideoColumns(AppConfig.Platform.getAppId(), channelId),
            getService(URLConfig.URL_API_STORE).getBanners(AppConfig.Platform.getAppId(), channelId)
                .onErrorDefault(BaseResponse.success(emptyList())),
        ) { columns, banners ->
            // 两个请求都返回200时才组成模型
            if (columns.code == BaseResponse.CODE_SUCCESS && banners.code == BaseResponse.CODE_SUCCESS) {
                // A non-success code on either side throws ResponseException carrying the failing
                // response, with columns checked first: columns success with a banners failure
                // code throws with the banners response.
                IndexHomeData().also {
                    // Only the list inside the columns page is kept.
                    it.columnList = columns.data.list
                    it.bannerList = banners.data
                }
            } else throw ResponseException(if (columns.code != BaseResponse.CODE_SUCCESS) columns else banners)
        }
    }

    /**
     * 首页推荐
     */
    private fun fetchHomeRecommend(): Observable<BaseResponse<IndexHomeRecommendData>> {
        // Shared by loadHomeRecommend and the preload in loadChannels; callers apply schedulers
        // themselves.
        return getService(URLConfig.URL_API_STORE).getHomeRecommend(AppConfig.Platform.getAppId())
    }

    /**
     * 推广信息，并合并免广告时间
     */
    private fun fetchPopularizeInfo(): Observable<BaseResponse<PopularizeInfo>> {
        // Read when the chain is built inside loadPopularizeInfo's flatMap, after that method
        // cleared it, so the network path is taken unless another call filled the cache in
        // between.
        val cachedInfo = cachedPopularizeInfo

        val popularizeInfo: Observable<BaseResponse<PopularizeInfo>> = if (cachedInfo == null) {
            getService(URLConfig.URL_API_V2)
                .getPopularizeInfo()
                .doOnNext {
                    if (it.data != null && it.code == BaseResponse.CODE_SUCCESS) {
                        // Cached only for a success code with non-null data.
                        cachedPopularizeInfo = it.data
                    }
                }
        } else {
            // A cache hit emits a success wrapper around the stored info without a network call.
            Observable.create { emitter ->
                emitter.onNext(BaseResponse.success(cachedInfo))
            }
        }

        // The free-ad time is requested whether or not the cache hit, and a successful timestamp
        // is stored in MMKV under free_ad_second_timestamp.
        val freeAdTime = getService(URLConfig.URL_API_V2)
            .getFreeAdTime()
            .doOnNext {
                if (it.code == BaseResponse.CODE_SUCCESS && it.data != null) {
                    MMKV.defaultMMKV().encode("free_ad_second_timestamp", it.data.timestamp)
                }
            }

        // The free-ad timestamp is copied into the popularize data only when that response
        // succeeded and popularize data is non-null; an error from either request fails the
        // result.
        return Observable.zip(popularizeInfo, freeAdTime) { popularize, freeAd ->
            if (freeAd.code == BaseResponse.CODE_SUCCESS && freeAd.data != null) popularize.data?.freeAdTimestamp = freeAd.data.timestamp

            popularize
        }
    }

    /**
     * These fields are shared by every IndexPresenter instance. Only reportedChannel is an
     * AtomicReference; the two caches are plain vars.
     */
    companion object {
        /** 预加载的首页推荐数据 */
        private var cachedHomeRecommend: BaseResponse<IndexHomeRecommendData>? = null

        /**
         * 上报成功的渠道
         */
        private val reportedChannel = AtomicReference<String?>()

        /**
         * Holds popularize info from the last successful getPopularizeInfo and is reset at the
         * start of each loadPopularizeInfo.
         */
        private var cachedPopularizeInfo: PopularizeInfo? = null
    }
}
