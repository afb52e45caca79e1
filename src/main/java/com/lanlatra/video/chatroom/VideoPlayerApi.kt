/*
 * Declares the backend calls behind video playback: loading detail, recommendations, feedback
 * types and ad-free time, and sending likes, follows, pin-to-top changes, status reports and
 * feedback.
 */
package com.lanlatra.video.chatroom

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.FeedbackType
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoLike
import com.lanlatra.video.modules.player.bean2.RecommendVideo
import io.reactivex.rxjava3.core.Observer

/**
 * Each call except reportPlayProgress reports its result through the observer it is given, wrapped in
 * a BaseResponse.
 */
interface VideoPlayerApi {
    /**
     * A Void payload carries no data, so the caller only learns whether the call succeeded.
     */
    fun reportVideoStatus(type: Int, handleId: Int, observer: Observer<BaseResponse<Void>>)

    fun getVideoDetail(id: String, keyword: String?, observer: Observer<BaseResponse<VideoDetail>>)

    fun deleteVideoLike(ids: String, observer: Observer<BaseResponse<Void>>)

    fun followVideo(vodId: Int, follow: Int, observer: Observer<BaseResponse<Void>>)

    fun getFeedbackTypes(observer: Observer<BaseResponse<List<FeedbackType>>>)

    /**
     * progress is a Long here, while reportPlayProgress takes an Int.
     */
    fun likeVideo(vodId: Int, playLine: Int, serial: Int, progress: Long, isLike: Boolean, observer: Observer<BaseResponse<VideoLike>>)

    fun getRecommendVideo(id: Int, typeId: Int, type: String?, observer: Observer<BaseResponse<RecommendVideo>>)

    /**
     * Takes no observer, so the caller gets back neither a result nor an error.
     */
    fun reportPlayProgress(episodeIndex: Int, progress: Int, streamId: Int, vodId: Long)

    fun setVideoTop(id: Int, isTop: Boolean, observer: Observer<BaseResponse<Void>>)

    fun getFreeAdTime(observer: Observer<BaseResponse<FreeAdTime>>)

    fun sendVideoFeedback(content: String, vodId: Int, type: Int, vodName: String?, observer: Observer<BaseResponse<Void>>)
}
