/*
 * Declares the interaction operations a user page can trigger: deleting, reporting and liking
 * comments, replies and bullet chats, following, changing page settings, and loading paged lists,
 * searches and profiles. Every method returns Unit, so any result has to reach the caller through
 * some other channel. Items are passed either whole, as InteractionListBean, or as plain Int ids.
 * Paged loads take a page number together with a size.
 */
package com.lanlatra.video.user.api

import com.lanlatra.video.modules.user.bean.InteractionListBean

interface InteractionAction {

    fun deleteReply(item: InteractionListBean)

    fun deleteBulletChat(item: InteractionListBean)

    /**
     * The batch callback receives only ids, unlike deleteComment, which gets the whole item.
     */
    fun deleteItems(ids: List<Int>)

    fun deleteComment(item: InteractionListBean)

    fun reportComment(id: Int, reasonId: Int, content: String)

    fun loadSearchVideos(page: Int, typeId: Int, keyword: String, limit: Int)

    fun onFollowResult(type: Int, id: Int)

    fun loadReceivedLikes(page: Int, pageSize: Int)

    fun loadSearchSuggestions(keyword: String, limit: Int)

    fun loadUserInfo(userId: Int)

    fun loadCommentDetail(commentId: Int)

    fun loadFocusFansList(
        userId: Int,
        type: Int,
        page: Int,
        pageSize: Int
    )

    fun loadInteractionList(
        userId: Int,
        page: Int,
        pageSize: Int
    )

    fun reportReply(id: Int, reasonId: Int, content: String)

    fun loadFocusStatus(userId: Int)

    fun likeBulletChat(id: Int, type: Int)

    fun loadMemberPage(userId: Int)

    fun reportBulletChat(id: Int, reasonId: Int, content: String)

    fun follow(userId: Int, type: Int)

    fun updatePageSettings(
        showInteraction: Int,
        showFollowVideo: Int,
        showCollectVideo: Int,
        showMemberFilm: Int
    )

    /**
     * action defaults to 0, so a call that passes only commentId and type gets action 0.
     */
    fun likeComment(
        commentId: Int,
        type: Int,
        action: Int = 0
    )

    /**
     * isRead defaults to false when a caller leaves it out.
     */
    fun likeReply(
        replyId: Int,
        type: Int,
        isRead: Boolean = false
    )

    fun loadReplyList(
        commentId: Int,
        
        page: Int,
        pageSize: Int
    )

    fun loadCollectVideos(
        userId: Int,
        page: Int,
        pageSize: Int
    )

    /** 喜欢的视频，按页 */
    fun loadLikeVideos(userId: Int, page: Int, size: Int)
}
