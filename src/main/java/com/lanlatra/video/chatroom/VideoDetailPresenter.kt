/*
 * Presenter for the video detail screen. It forwards each action to a VideoRepository and reports
 * the outcome to VideoDetailView. Most results give the view a success flag plus the returned data
 * or the requested state, so the view knows what was attempted. Some calls report nothing on
 * failure: loading feedback types and recommendations ignore errors, and recordProgress passes no
 * observer at all.
 */
package com.lanlatra.video.chatroom

import android.content.Context
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.bean2.FeedbackType
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoLike
import com.lanlatra.video.modules.player.bean2.RecommendVideo

/**
 * 视频详情：详情、推荐、追剧、点赞、收藏、播放记录与问题反馈，数据来自 VideoRepository。
 */
class VideoDetailPresenter(context: Context) : BasePresenter<VideoPlayerApi, VideoDetailView>(context),
    VideoActions {

    /**
     * The model is a VideoRepository, so requests go through it rather than straight to a Retrofit
     * service.
     */
    override fun createModel(): VideoPlayerApi = VideoRepository()

    fun loadVideoDetail(id: String, keyword: String?) {
        // Failure gives onVideoDetail(false, null); on success the data may still be null.
        model.getVideoDetail(id, keyword, createObserver<BaseResponse<VideoDetail>>(
            onResponseSuccess = { view.onVideoDetail(true, it.data) },
            onResponseError = { view.onVideoDetail(false, null) }
        ))
    }

    /** 消费积分后回调 callback，失败也回调 */
    fun requestAd(type: Int, handleId: Int, callback: () -> Unit) {
        requestWithCallback(type, handleId, callback)
    }

    fun loadFeedbackTypes() {
        // Only success is handled, and a null list becomes an empty one.
        model.getFeedbackTypes(createObserver<BaseResponse<List<FeedbackType>>>(
            onResponseSuccess = { view.onFeedbackTypesLoaded(it.data.orEmpty()) }
        ))
    }

    override fun submitFeedback(content: String, vodId: Int, type: Int, vodName: String) {
        model.sendVideoFeedback(content, vodId, type, vodName, createObserver<BaseResponse<Void>>(
            onResponseSuccess = { view.onFeedbackSent(true) },
            onResponseError = { view.onFeedbackSent(false) }
        ))
    }

    override fun requestRecommend(id: Int, typeId: Int, type: String) {
        // Errors and null data produce no view callback.
        model.getRecommendVideo(id, typeId, type, createObserver<BaseResponse<RecommendVideo>>(
            onResponseSuccess = { response -> response.data?.let { view.onRecommendLoaded(it) } }
        ))
    }

    /** 追剧：follow 为 1 追剧、2 取消 */
    override fun followVideo(vodId: Int, follow: Int) {
        // The requested follow value is passed back on both outcomes, so the view knows which
        // change succeeded or failed.
        model.followVideo(vodId, follow, createObserver<BaseResponse<Void>>(
            onResponseSuccess = { view.onFollowResult(true, follow) },
            onResponseError = { view.onFollowResult(false, follow) }
        ))
    }

    /** 没有缓存的详情数据 */
    override fun clearVideoCache() {
    }

    override fun markVideoRead(messageId: String, url: String) {
    }

    override fun requestWithCallback(resId: Int, type: Int, callback: () -> Unit) {
        // callback runs on success and on error alike, so whatever waits on it goes on whatever
        // the report's outcome.
        model.reportVideoStatus(resId, type, createObserver<BaseResponse<Void>>(
            onResponseSuccess = { callback() },
            onResponseError = { callback() }
        ))
    }

    override fun setVideoTop(id: Int, isTop: Boolean) {
        // The requested isTop is passed back on both outcomes.
        model.setVideoTop(id, isTop, createObserver<BaseResponse<Void>>(
            onResponseSuccess = { view.onVideoTopResult(true, isTop) },
            onResponseError = { view.onVideoTopResult(false, isTop) }
        ))
    }

    override fun recordProgress(streamId: Int, episodeIndex: Int, progress: Int, vodId: Long) {
        // Named arguments line the values up with the repository's parameters; without an
        // observer, no result reaches the view.
        model.reportPlayProgress(episodeIndex = episodeIndex, progress = progress, streamId = streamId, vodId = vodId)
    }

    override fun deleteVideoLike(ids: String) {
        // ids is passed through as given; the view only learns whether the request succeeded.
        model.deleteVideoLike(ids, createObserver<BaseResponse<Void>>(
            onResponseSuccess = { view.onVideoLikeDeleted(true) },
            onResponseError = { view.onVideoLikeDeleted(false) }
        ))
    }

    override fun setLike(vodId: Int, playLine: Int, serial: Int, progress: Long, isLike: Boolean) {
        // On success the view gets the returned VideoLike, which may be null; on failure it gets
        // null.
        model.likeVideo(vodId, playLine, serial, progress, isLike, createObserver<BaseResponse<VideoLike>>(
            onResponseSuccess = { view.onVideoLikeResult(true, it.data) },
            onResponseError = { view.onVideoLikeResult(false, null) }
        ))
    }

    override fun clearLocalCache() {
    }
}
