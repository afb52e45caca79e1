package com.lanlatra.video.user.api

import com.lanlatra.video.modules.user.bean.InteractionListBean

/**
 * Every member is abstract, so an implementer has to provide all of them.
 */
interface InteractionAction {

    fun onItemAdded(item: InteractionListBean)

    fun onItemUpdated(item: InteractionListBean)

    /**
     * The batch callback receives only ids, unlike onItemDeleted, which gets the whole item.
     */
    fun onIdsRemoved(ids: List<Int>)

    fun onInteractionDeleted(item: InteractionListBean)

    fun onMessageSent(type: Int, id: Int, message: String)

    fun onReplyPosted(type: Int, id: Int, message: String, itemId: Int)

    fun onFollowResult(type: Int, id: Int)

    fun onCountChanged(id: Int, newCount: Int)

    fun onSearchResult(query: String, itemId: Int)

    fun onLiked(itemId: Int)

    fun onRemoved(itemId: Int)

    fun onStatusChanged(
        status: Int,
        action: Int,
        userId: Int,
        itemId: Int
    )

    fun onRequestHandled(
        requestId: Int,
        requestType: Int,
        action: Int
    )

    fun sendReply(itemId: Int, type: Int, message: String)

    fun likeInteraction(itemId: Int)

    fun removeFan(itemId: Int, type: Int)

    fun deleteInteraction(itemId: Int)

    fun sendMessage(itemId: Int, type: Int, message: String)

    fun onFollow(itemId: Int, type: Int)

    fun updateStatus(
        itemId: Int,
        userId: Int,
        action: Int,
        requestId: Int
    )

    fun agreeInvite(
        requestId: Int,
        requestType: Int,
        action: Int = 0
    )

    /**
     * isRead may be omitted and then defaults to false.
     */
    fun replyLike(
        requestId: Int,
        itemId: Int,
        isRead: Boolean = false
    )

    fun markRead(
        type: Int,
        
        requestType: Int,
        requestId: Int
    )

    fun hideInteraction(
        likeId: Int,
        itemId: Int,
        type: Int
    )

    /** 喜欢的视频，按页 */
    fun loadLikeVideos(userId: Int, page: Int, size: Int)
}
