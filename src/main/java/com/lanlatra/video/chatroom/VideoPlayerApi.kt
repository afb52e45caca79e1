package com.lanlatra.video.chatroom

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.FeedbackType
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoLike
import com.lanlatra.video.modules.player.bean2.RecommendVideo
import io.reactivex.rxjava3.core.Observer

/**
 * Each call except savePlayRecord reports its result through the observer it is given, wrapped in
 * a BaseResponse.
 */
interface VideoPlayerApi {
    fun reportVideo(videoId: Int, type: Int, observer: Observer<BaseResponse<Void>>)

    fun loadVideoDetail(id: String, source: String, observer: Observer<BaseResponse<VideoDetail>>)

    fun submitRequest(content: String, observer: Observer<BaseResponse<Void>>)

    fun updateVideoState(videoId: Int, state: Int, observer: Observer<BaseResponse<Void>>)

    fun loadFeedbackTypes(observer: Observer<BaseResponse<List<FeedbackType>>>)

    fun likeVideo(videoId: Int, episode: Int, type: Int, time: Long, like: Boolean, observer: Observer<BaseResponse<VideoLike>>)

    fun loadRecommendVideo(videoId: Int, page: Int, tag: String, observer: Observer<BaseResponse<RecommendVideo>>)

    /**
     * This call takes no observer, so callers get no result or error back from it.
     */
    fun savePlayRecord(videoId: Int, episode: Int, type: Int, time: Long)

    fun setVideoCollected(videoId: Int, collected: Boolean, observer: Observer<BaseResponse<Void>>)

    fun loadFreeAdTime(observer: Observer<BaseResponse<FreeAdTime>>)

    fun submitFeedback(content: String, videoId: Int, typeId: Int, contact: String, observer: Observer<BaseResponse<Void>>)
}
