/*
 * Tracks paging, loading and expand or collapse state for the "more replies" row of one comment.
 * The list shown while expanded is kept separate from replyListCache, and getItemCount returns 0
 * while that list is null.
 */
package com.lanlatra.video.modules.player.bean2

/**
 * 评论下“查看更多回复”的状态：已加载的页、加载中、是否到底、是否展开，以及它在列表中的位置。
 */
class CommentReplyMore(val comment: Comment) {
    var loading = false
    /** 下一次要加载的页，从 1 开始 */
    var page = 1
    var isLoadEnd = false
    var expansioned = false
    /** 第一条展开的回复在列表中的位置，未知时为 -1 */
    var firstReplyPosition = -1
    /** 收起时暂存的回复 */
    var replyListCache: MutableList<CommentReply>? = null
    private var replies: MutableList<CommentReply>? = null

    fun getReplies(): MutableList<CommentReply>? = replies

    fun setReplies(replies: MutableList<CommentReply>?) {
        this.replies = replies
    }

    /** 展开显示的回复条数 */
    fun getItemCount(): Int = replies?.size ?: 0
}
