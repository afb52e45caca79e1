/*
 * Declares the player-side actions for feedback, recommendations, follow, likes, pinning, progress
 * reporting, read marks and cache clearing, with no return values and a callback only on
 * requestWithCallback.
 */
package com.lanlatra.video.chatroom

interface VideoActions {


    fun submitFeedback(content: String, vodId: Int, type: Int, vodName: String)

    fun requestRecommend(id: Int, typeId: Int, type: String)

    fun followVideo(vodId: Int, follow: Int)


    fun clearVideoCache()

    fun markVideoRead(messageId: String, url: String)

    fun requestWithCallback(resId: Int, type: Int, callback: () -> Unit )

    fun setVideoTop(id: Int, isTop: Boolean)

    fun recordProgress(streamId: Int, episodeIndex: Int, progress: Int, vodId: Long)

    fun deleteVideoLike(ids: String)

    fun setLike(vodId: Int, playLine: Int, serial: Int, progress: Long, isLike: Boolean)

    fun clearLocalCache()
}
