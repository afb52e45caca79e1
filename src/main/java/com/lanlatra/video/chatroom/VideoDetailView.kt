/*
 * Delivers the results of video detail requests: the detail itself, recommendations, follow and
 * pin-to-top state, liking and unliking, and feedback types and sending. Most callbacks pair a
 * success flag with the payload, which is nullable where a failure has nothing to return.
 */
package com.lanlatra.video.chatroom

import com.lanlatra.bean2.FeedbackType
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoLike
import com.lanlatra.video.modules.player.bean2.RecommendVideo

/**
 * VideoDetailPresenter 的结果回调，都有空实现，视图只覆盖用到的。
 */
interface VideoDetailView {
    fun onVideoDetail(success: Boolean, detail: VideoDetail?) {}

    fun onRecommendLoaded(recommendVideo: RecommendVideo) {}

    /** follow：1 追剧，2 取消追剧 */
    fun onFollowResult(success: Boolean, follow: Int) {}

    fun onVideoTopResult(success: Boolean, isTop: Boolean) {}

    /** 收藏结果，成功时带收藏记录 */
    fun onVideoLikeResult(success: Boolean, videoLike: VideoLike?) {}

    fun onVideoLikeDeleted(success: Boolean) {}

    fun onFeedbackTypesLoaded(types: List<FeedbackType>) {}

    fun onFeedbackSent(success: Boolean) {}
}
