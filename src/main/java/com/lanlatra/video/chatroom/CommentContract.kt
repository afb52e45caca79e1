/*
 * Presenter for comment actions. Each method sends one CommentApi request, runs it on the io
 * scheduler and handles the result on the main thread. Results go to CommentView callbacks or to a
 * toast, with error text from getErrorMessage. Replies fetched through "more replies" are linked
 * back to their parent comment before the view receives them.
 */
package com.lanlatra.video.chatroom

import android.content.Context
import app.core.data.net.RetrofitFactory
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.global.AppConfig
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.api.upman.CommentApi
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentMemberInfo
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore
import com.lanlatra.video.modules.player.bean2.CommentVideoBean
import com.lanlatra.video.modules.player.bean2.UserComment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 评论 presenter：CommentApi 的请求，结果交给 CommentView。
 */
class CommentContract(context: Context) : BasePresenter<CommentApi, CommentView>(context), CommentPresenter {

    /**
     * The model comes from the Retrofit instance for URL_API, so every request here uses that base
     * URL.
     */
    override fun createModel(): CommentApi =
        RetrofitFactory.getRetrofit(URLConfig.URL_API).create(CommentApi::class.java)

    /**
     * Shared helper: the request runs on the io scheduler and callbacks run on the main thread, so
     * view methods can update the UI directly.
     */
    private fun <T : Any> Observable<T>.call(observer: Observer<T>) =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)

    /**
     * Shows the message that getErrorMessage builds from the failure.
     */
    private fun toastError(e: Throwable) = context.showToast(getErrorMessage(e))

    override fun likeComment(id: Int, likeStatus: Int) {
        // Only failures are handled here, with a toast; success has no view callback.
        model.likeComment(id, likeStatus).call(createObserver(onResponseError = ::toastError))
    }

    override fun likeReply(id: Int, likeStatus: Int) {
        model.likeReply(id, likeStatus).call(createObserver(onResponseError = ::toastError))
    }

    override fun deleteComment(id: Int) {
        // On success the view gets onDeleteComment(true) and then onCommentsChanged(true). On
        // failure the toast comes first, then onDeleteComment(false).
        model.deleteComment(id).call(createObserver(
            onResponseSuccess = {
                view.onDeleteComment(true)
                view.onCommentsChanged(true)
            },
            onResponseError = {
                toastError(it)
                view.onDeleteComment(false)
            }
        ))
    }

    override fun deleteReply(reply: CommentReply) {
        // The whole reply object goes back to the view so it can find the removed item.
        model.deleteReply(reply.id).call(createObserver(
            onResponseSuccess = { view.onDeleteReplySuccess(reply) },
            onResponseError = ::toastError
        ))
    }

    /**
     * Comment and reply reports share report and differ only by type: 1 for a comment, 2 for a
     * reply.
     */
    override fun reportComment(id: Int, reason: Int, content: String) = report(id, TYPE_COMMENT, reason)

    override fun reportReply(id: Int, reason: Int, content: String) = report(id, TYPE_REPLY, reason)

    private fun report(id: Int, type: Int, reason: Int) {
        model.reportComment(id, type, reason).call(createObserver(
            onResponseSuccess = { context.showToast("举报成功") },
            onResponseError = ::toastError
        ))
    }

    override fun loadReplies(commentId: Int, page: Int, pageSize: Int, sort: Int) {
        // Missing data counts as an empty last page: an empty list, isLastPage true and total 0.
        model.getReplyList(commentId, page, pageSize, sort).call(createObserver<BaseResponse<BasePageBean<CommentReply>>>(
            onResponseSuccess = {
                val data = it.data
                view.onRepliesLoaded(data?.list.orEmpty(), data?.isLastPage ?: true, data?.total ?: 0)
            },
            onResponseError = { view.onLoadRepliesFailed() }
        ))
    }

    override fun loadCommentDetail(commentId: Int) {
        // Success with null data calls nothing; failures go to onError.
        model.getCommentVideo(commentId, 1).call(createObserver<BaseResponse<CommentVideoBean>>(
            onResponseSuccess = { response -> response.data?.let { view.onVideoLoaded(it) } },
            onResponseError = ::onError
        ))
    }

    override fun loadComment(id: Int) {
        model.getComment(id).call(createObserver<BaseResponse<Comment>>(
            onResponseSuccess = { response -> response.data?.let { view.onLoadComment(it) } },
            onResponseError = ::onError
        ))
    }

    override fun loadCommentList(videoId: Int, page: Int, pageSize: Int, sort: String) {
        // The app id comes from AppConfig.Platform. A failure is reported as success false with a
        // null page.
        model.getCommentPage(AppConfig.Platform.getAppId(), videoId, page, sort)
            .call(createObserver<BaseResponse<BasePageBean<Comment>>>(
                onResponseSuccess = { view.onCommentsLoaded(true, it.data) },
                onResponseError = { view.onCommentsLoaded(false, null) }
            ))
    }

    override fun loadMoreReplies(replyMore: CommentReplyMore, sort: Int) {
        // loading is set before the request and cleared here only on failure, where the view is
        // also told to redraw the "more" entry. On success the view gets the page and the flag is
        // left as set.
        replyMore.loading = true
        // Page size is fixed at 10 whatever the caller's list uses.
        model.getReplyList(replyMore.comment.id, replyMore.page, MORE_REPLIES_PAGE_SIZE, sort)
            .call(createObserver<BaseResponse<BasePageBean<CommentReply>>>(
                onResponseSuccess = {
                    val replies = it.data?.list.orEmpty()
                    replies.forEach { reply -> reply.comment = replyMore.comment }
                    view.onMoreRepliesLoaded(replyMore, replies, it.data?.isLastPage ?: true)
                },
                onResponseError = {
                    replyMore.loading = false
                    view.onReplyMoreUpdated(replyMore)
                }
            ))
    }

    override fun loadUser(userId: Int) {
        // Success with null data calls nothing; failures go to onError.
        model.getMemberInfo(userId).call(createObserver<BaseResponse<CommentMemberInfo>>(
            onResponseSuccess = { response -> response.data?.let { view.onMemberInfoLoaded(it) } },
            onResponseError = ::onError
        ))
    }

    override fun loadUserComments(userId: Int, page: Int, pageSize: Int) {
        // Success with null data calls nothing; failures go to onError.
        model.getUserComments(userId, page, pageSize).call(createObserver<BaseResponse<BasePageBean<UserComment>>>(
            onResponseSuccess = { response -> response.data?.let { view.onUserCommentsLoaded(it) } },
            onResponseError = ::onError
        ))
    }

    override fun publishComment(videoId: Int?, rank: Int?, content: String) {
        // A null video id or rank is sent as 0. Success fires onCommentPublished,
        // onCommentActionDone and onCommentsChanged in that order. Failure shows a toast, then
        // fires onCommentActionFailed and onError.
        model.postComment(videoId ?: 0, rank ?: 0, content).call(createObserver(
            onResponseSuccess = {
                view.onCommentPublished()
                view.onCommentActionDone(null)
                view.onCommentsChanged(true)
            },
            onResponseError = {
                toastError(it)
                view.onCommentActionFailed(it)
                view.onError(it, null)
            }
        ))
    }

    override fun publishReply(commentId: Int, replyId: Int?, content: String) {
        // A null replyId is sent as 0, which replies to the comment itself. The failure path
        // matches publishComment's.
        model.postReply(commentId, replyId ?: 0, content).call(createObserver(
            onResponseSuccess = {
                view.onPublishReplySuccess()
                view.onReplyActionDone(null)
            },
            onResponseError = {
                toastError(it)
                view.onCommentActionFailed(it)
                view.onError(it, null)
            }
        ))
    }

    /**
     * Report types and the page size for "more replies".
     */
    private companion object {
        const val TYPE_COMMENT = 1
        const val TYPE_REPLY = 2
        const val MORE_REPLIES_PAGE_SIZE = 10
    }
}
