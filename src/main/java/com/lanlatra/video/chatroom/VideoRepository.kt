/*
 * Performs the player's network calls on top of ApiPresenter. Most methods build one Retrofit
 * request, pass it through applySchedulers and subscribe the caller's Observer. Progress and
 * view-count reports are sent without waiting, through createObserver. getVideoDetail zips the
 * detail request with several auxiliary requests and copies their data into the detail before
 * delivery. getFreeAdTime registers the device with a signed payload and then chains into the
 * invite-time request.
 */
package com.lanlatra.video.chatroom

import android.os.Build
import app.mvp.ApiPresenter
import cn.fxlcy.anative.Native
import com.lanlatra.basic.app.App
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.global.AppConfig
import com.lanlatra.basic.network.NetworkMonitor
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.SignUtils
import com.lanlatra.basic.util.onErrorDefault
import com.lanlatra.bean2.FeedbackType
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.bean2.PopularizePostInfo
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoHistory
import com.lanlatra.bean2.VideoLike
import com.lanlatra.bean2.VideoTopResult
import com.lanlatra.bean2.VideoWatchInfo
import com.lanlatra.video.api.upman.DeviceApi
import com.lanlatra.video.api.upman.FeedbackApi
import com.lanlatra.video.api.upman.VideoApi
import com.lanlatra.video.modules.player.bean2.CanDownload
import com.lanlatra.video.modules.player.bean2.RecommendVideo
import com.tencent.mmkv.MMKV
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer

class VideoRepository : ApiPresenter<VideoApi>(), VideoPlayerApi {

    /**
     * Id from the previous getVideoDetail call on this instance. It is used only to send
     * updateViews once per change of video.
     */
    private var lastVideoId: String? = null

    /**
     * Sends consumeScore to the V2 address with the given type and handleId.
     */
    override fun reportVideoStatus(type: Int, handleId: Int, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(getService(URLConfig.URL_API_V2).consumeScore(type, handleId))
                .subscribe(observer)
    }

    /**
     * 获取剧集详情
     */
    override fun getVideoDetail(id: String, keyword: String?, observer: Observer<BaseResponse<VideoDetail>>) {
        // A non-numeric id is reported through observer.onError and no request is made.
        val videoId: Int = try {
            id.toInt()
        } catch (e: Throwable) {
            observer.onError(e)
            return
        }
        val observableList = mutableListOf<Observable<*>>()
        // Login state is read once, so the list built here and the indexes read in the zip
        // function always agree.
        val login = User.isLogin()
        val videoDetail = getService(URLConfig.URL_API_STATIC)
            .getVideoDetail(id)
        // Index order is relied on by the zip function: 0 detail, 1 history, 2 top, 3 download
        // flag, and, only when logged in, 4 like and 5 watch info.
        observableList.add(videoDetail)
        // The auxiliary calls are resubscribed up to two extra times where retry(2) is set, then
        // go through onErrorDefault with a success(null) response. The detail call has neither, so
        // an error from it ends the zip.
        observableList.add(
            api
                .getHistory(videoId)
                .retry(2)
                .onErrorDefault(BaseResponse.success(null))
        )
        observableList.add(
            api
                .getVideoTopResult(id)
                .retry(2)
                .onErrorDefault(BaseResponse.success(null))
        )
        observableList.add(
            api
                .getCanDownload(videoId)
                .onErrorDefault(BaseResponse.success(null))
        )
        if (login) {

            observableList.add(
                api
                    .getVideoLike(videoId)
                    .retry(2)
                    .onErrorDefault(BaseResponse.success(null))
            )
            observableList.add(
                api.getWatchInfo(videoId)
                    .retry(2)
                    .onErrorDefault(BaseResponse.success(null))
            )
        }
        // Each auxiliary result is copied into the detail only when its code is 200.
        val zipped = Observable.zip<Any, BaseResponse<VideoDetail>>(observableList) {
            val customResponse = it[0] as BaseResponse<VideoDetail>
            customResponse.data.apply {
                val history = it[1] as BaseResponse<VideoHistory>
                if (history.code == 200) {
                    this.setVideoHistory(history.data)
                }
                val videoTop = it[2] as BaseResponse<VideoTopResult>
                if (videoTop.code == 200) {
                    this.setVideoTop(videoTop.data)
                }
                // Null data from getCanDownload counts as download enabled.
                this.setCanDownload((it[3] as BaseResponse<CanDownload>).data?.downloadEnable ?: true)
                if (login) {
                    val videoLike = it[4] as BaseResponse<VideoLike>
                    if (videoLike.code == 200) {
                        this.setVideoLike(videoLike.data)
                    }
                    val videoWatchInfo = it[5] as BaseResponse<VideoWatchInfo>
                    if (videoWatchInfo.code == 200) {
                        this.setWatchInfo(videoWatchInfo.data)
                    }
                }

            }
            customResponse
        }
        applySchedulers(zipped)
                .subscribe(observer)
        // Repeated calls for the same id count one view. Switching A, B, A sends three. The stamp
        // is updated even if the view request fails.
        if (lastVideoId != id) {
            lastVideoId = id
            api
                .updateViews(id, keyword)
                .subscribe(createObserver())
        }
    }

    override fun deleteVideoLike(ids: String, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(
            api
                .deleteVideoLike(ids)
        )
                .subscribe(observer)
    }


    override fun followVideo(vodId: Int, follow: Int, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(
            api
                .followVod(vodId, follow)
        )
                .subscribe(observer)
    }

    override fun getFeedbackTypes(observer: Observer<BaseResponse<List<FeedbackType>>>) {
        applySchedulers(
            getService(URLConfig.URL_API, FeedbackApi::class.java)
                .getFeedbackTypes()
        )
                .subscribe(observer)
    }

    /**
     * Only vodId, playLine, serial and progress reach addVideoLike.
     */
    override fun likeVideo(vodId: Int, playLine: Int, serial: Int, progress: Long, isLike: Boolean, observer: Observer<BaseResponse<VideoLike>>) {
        var observable = api
            .addVideoLike(vodId, playLine, serial, progress)
        observable = applySchedulers(observable)
        observable
                .subscribe(observer)
    }

    /**
     * The request passes the platform app id, typeId, id and a fixed 6.
     */
    override fun getRecommendVideo(id: Int, typeId: Int, type: String?, observer: Observer<BaseResponse<RecommendVideo>>) {
        applySchedulers(
            getService(URLConfig.URL_API)
                .getMoreRecommend(AppConfig.Platform.getAppId(), typeId, id, 6)
        )
                .map { response ->
                    RecommendVideo().also {
                        it.setList(response.data)
                    }.let {
                        BaseResponse.success(it)
                    }
                }
                .subscribe(observer)
    }

    /**
     * Arguments are reordered for addHistory. vodId is narrowed from Long to Int, which keeps only
     * its low 32 bits.
     */
    override fun reportPlayProgress(episodeIndex: Int, progress: Int, streamId: Int, vodId: Long) {
        api
            .addHistory(vodId.toInt(), streamId, episodeIndex, progress.toLong())
            .subscribe(createObserver())
    }

    companion object {

        /**
         * Written only under lock, and only after a successful device registration.
         */
        private var cachedId: String? = null
        private val lock = Any()

        /**
         * Stores the id only when registration returned code 200, but always returns the
         * invite-time request. A failed registration still leads to getInviteTime.
         */
        private fun cacheIdAndRequest(api: DeviceApi, id: String?, response: BaseResponse<*>): ObservableSource<BaseResponse<FreeAdTime>> {
            if (response.code == 200) {
                synchronized(lock) {
                    cachedId = id
                }
            }
            return api.getInviteTime()
        }
    }

    override fun getBaseUrl(): String {
        return URLConfig.URL_API
    }

    /**
     * Top maps to 1 and not-top to 2. For example, setVideoTop(5, false) sends likeVideo(5, 2).
     */
    override fun setVideoTop(id: Int, isTop: Boolean, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(
            api
                .likeVideo(id, if (isTop) 1 else 2)
        )
                .subscribe(observer)
    }

    override fun getFreeAdTime(observer: Observer<BaseResponse<FreeAdTime>>) {
        val mmkv = MMKV.defaultMMKV()
        // acquires and releases the cache lock without doing any work
        synchronized(lock) {
        }
        val context = App.getInstance()
        val deviceId = AppInfoUtil.getDevice(context)
        val deviceApi = getService(URLConfig.URL_API_V2, DeviceApi::class.java)
        // Invite code saved at install, which may be absent.
        val invite1 = mmkv.decodeString("install_invite_code")
        val postInfo = PopularizePostInfo()
        postInfo.setDeviceId(deviceId)
        postInfo.setInviteCode(invite1)
        val gpk = Native.gpk()
        // The signature covers only the device id and invite code in postInfo, using the key from
        // Native.gpk.
        val sign = SignUtils.sign(postInfo, gpk)
        val param = "Android ${Build.VERSION.RELEASE}"
        val model = Build.MODEL
        // Null when the monitor has no network info.
        val networkType = NetworkMonitor.getInstance().networkInfo?.typeName

        // Registration runs first, and its response feeds the invite-time request through flatMap.
        // The observer sees only the invite-time result or the first error.
        applySchedulers(
            deviceApi.registerDevice(deviceId, invite1, sign, param, model, networkType)
                .flatMap {
                    cacheIdAndRequest(deviceApi, deviceId, it)
                }
        )
                .subscribe(observer)
    }

    override fun sendVideoFeedback(content: String, vodId: Int, type: Int, vodName: String?, observer: Observer<BaseResponse<Void>>) {
        val context = App.getInstance()
        val feedbackApi = getService(URLConfig.URL_API, FeedbackApi::class.java)
        // A null vodName is sent as an empty string. User id and nickname are null when no User
        // instance exists.
        applySchedulers(
            feedbackApi
                .addFeedback(AppInfoUtil.getVersionName(context), content,
                    AppInfoUtil.getDevice(context), Build.MODEL, Build.VERSION.RELEASE, type, vodId, vodName.orEmpty(), User.getInstance()?.id, User.getInstance()?.nickname)
        )
                .subscribe(observer)
    }
}
