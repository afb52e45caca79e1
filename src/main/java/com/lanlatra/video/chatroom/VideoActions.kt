package com.lanlatra.video.chatroom

interface VideoActions {


    fun submitFeedback(content: String, vodId: Int, episodeId: Int, streamName: String)

    fun requestRecommend(id: Int, size: Int, type: String)

    fun updateScore(type: Int, payment: Int)


    fun clearVideoCache()

    fun markVideoRead(messageId: String, url: String)

    fun requestWithCallback(resId: Int, type: Int, callback: () -> Unit )

    fun setVideoTop(id: Int, isTop: Boolean)

    /**
     * The argument order differs from VideoRepository.reportPlayProgress (episodeIndex, progress,
     * streamId, vodId), so match arguments by name.
     */
    fun recordProgress(streamId: Int, episodeIndex: Int, progress: Int, vodId: Long)

    fun deleteVideoLike(vodFeedbackIds: String)

    fun setLike(type: Int, vodId: Int, sid: Int, progress: Long, isLike: Boolean)

    fun clearLocalCache()
}
