/*
 * Callbacks through which CommentContract reports comment results, always on the main thread.
 * Every method has an empty default body, so a view overrides only what it needs, and results it
 * does not override are dropped. One action can fire several callbacks; for example, a successful
 * delete sends onDeleteComment(true) and then onCommentsChanged(true).
 */
package com.lanlatra.video.chatroom

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentMemberInfo
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore
import com.lanlatra.video.modules.player.bean2.CommentVideoBean
import com.lanlatra.video.modules.player.bean2.UserComment

/**
 * 评论相关结果的回调（CommentPresenter 调用），都有空实现，视图只覆盖用到的。
 */
interface CommentView {
    /** 一页评论，失败时 success 为 false、page 为 null */
    fun onCommentsLoaded(success: Boolean, page: BasePageBean<Comment>?) {}

    /** 评论增删后列表需要刷新 */
    fun onCommentsChanged(changed: Boolean) {}

    fun onVideoLoaded(commentVideoBean: CommentVideoBean) {}

    fun onLoadComment(comment: Comment) {}

    /** 一页回复；noMore 为最后一页，total 为回复总数 */
    fun onRepliesLoaded(list: List<CommentReply>, noMore: Boolean, total: Int) {}

    /**
     * Sent when a reply page fails to load; no reason is passed along.
     */
    fun onLoadRepliesFailed() {}

    /** “更多回复”加载到的一页 */
    fun onMoreRepliesLoaded(replyMore: CommentReplyMore, datas: List<CommentReply>, isEnd: Boolean) {}

    /** “更多回复”状态变化（如加载失败） */
    fun onReplyMoreUpdated(replyMore: CommentReplyMore) {}

    fun onUserCommentsLoaded(pageBean: BasePageBean<UserComment>) {}

    fun onMemberInfoLoaded(info: CommentMemberInfo) {}

    fun onDeleteComment(success: Boolean) {}

    fun onDeleteReplySuccess(replyBean: CommentReply) {}

    fun onCommentPublished() {}

    fun onPublishReplySuccess() {}

    fun onCommentActionDone(t: Any?) {}

    fun onReplyActionDone(t: Any?) {}

    fun onCommentActionFailed(t: Any?) {}

    fun onError(e: Throwable?, t: Any?) {}
}
