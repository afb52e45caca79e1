package com.lanlatra.video.chatroom

import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore

/**
 * 评论操作，结果交给 CommentView。likeStatus 为点击后的状态：1 点赞，2 取消。
 */
interface CommentPresenter {
    fun likeComment(id: Int, likeStatus: Int)

    fun likeReply(id: Int, likeStatus: Int)

    fun deleteComment(id: Int)

    fun deleteReply(reply: CommentReply)

    /** reason：1 广告诈骗，2 政治敏感，3 色情暴力，4 其他 */
    fun reportComment(id: Int, reason: Int, content: String)

    fun reportReply(id: Int, reason: Int, content: String)

    /** sort：2 最热，1 最新 */
    fun loadReplies(commentId: Int, page: Int, pageSize: Int, sort: Int = 2)

    /** 评论和所评影片 */
    fun loadCommentDetail(commentId: Int)

    fun loadComment(id: Int)

    /** sort："2" 最热，"1" 最新 */
    fun loadCommentList(videoId: Int, page: Int, pageSize: Int, sort: String)

    fun loadMoreReplies(replyMore: CommentReplyMore, sort: Int)

    fun loadUser(userId: Int)

    fun loadUserComments(userId: Int, page: Int, pageSize: Int)

    /** 评论影片，rank 为评分（没有评分时为 null） */
    fun publishComment(videoId: Int?, rank: Int?, content: String)

    /** 回复评论；replyId 不为 null 时回复其中的那条回复 */
    fun publishReply(commentId: Int, replyId: Int?, content: String)
}
