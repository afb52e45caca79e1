/*
 * Presenter for the personal page. Most methods pass a request to the UserApi made by createModel,
 * and results go to UserPageView through one shared observer factory. Each call tags its observer
 * with a request code, so a failure reaches the view together with the code of the request that
 * failed. Report, like and settings calls pass an empty success handler and only surface errors.
 * No result reaches the view once it has detached.
 */
package com.lanlatra.video.user.api

import android.content.Context
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules.user.mvp.PersonalPagePresenter

/**
 * 个人主页及其列表、弹窗的 presenter：请求走 UserApiImpl，结果交给 UserPageView。
 */
class PersonalPageModel(context: Context) : BasePresenter<UserApi, UserPageView>(context),
    PersonalPagePresenter {

    /**
     * Each presenter gets its own UserApiImpl, which serves as the model behind every request.
     */
    override fun createModel(): UserApi = UserApiImpl()

    /**
     * Builds the observer for one request. A success reaches onSuccess only while the view is
     * attached. Any error is reported through four view callbacks tagged with requestType, and a
     * null error message is turned into an empty string.
     */
    private fun <T : Any> observer(
        requestType: Int,
        onSuccess: (T) -> Unit
    ) = createObserver<T>(onResponseSuccess = {
        if (isViewAttached) onSuccess(it)
    }, onResponseError = {
        if (isViewAttached) {
            view.onLoadError(it, requestType)
            view.onError(requestType, getErrorMessage(it) ?: "")
            view.onError(it, requestType)
            view.onFailure(it, requestType)
        }
    })

    /** 用户资料 */
    override fun loadUserInfo(userId: Int) {
        model.getUserInfo(userId, observer(REQUEST_USER) { view.onUserLoaded(it.data) })
    }

    /** 主页计数（粉丝、关注、获赞） */
    override fun loadMemberPage(userId: Int) {
        model.getMemberPage(userId, observer(REQUEST_MEMBER_PAGE) { view.onMemberLoaded(it.data) })
    }

    /** 是否已关注该用户 */
    override fun loadFocusStatus(userId: Int) {
        model.getFocusFansStatus(userId, observer(REQUEST_FOCUS_STATUS) {
            view.onFocusStatusLoaded(it.data)
        })
    }

    /** 关注（1）或取消关注（2） */
    override fun follow(userId: Int, type: Int) {
        // type goes back to the view unchanged, so it can tell a follow (1) from an unfollow (2).
        // A failure reaches only the error callbacks, with REQUEST_FOLLOW.
        model.focusFans(userId, type, observer<BaseResponse<Void>>(REQUEST_FOLLOW) {
            view.onFollowChanged(userId, type, true)
        })
    }

    /** 关注或粉丝列表 */
    override fun loadFocusFansList(userId: Int, type: Int, page: Int, pageSize: Int) {
        model.getFocusFansList(userId, type, page, pageSize, observer(REQUEST_FOCUS_LIST) {
            view.onFocusListLoaded(it.data)
        })
    }

    /** 互动列表 */
    override fun loadInteractionList(userId: Int, page: Int, pageSize: Int) {
        model.getInteractionList(userId, page, pageSize, observer(REQUEST_INTERACTION) {
            view.onInteractionLoaded(it.data)
        })
    }

    /** 评论详情 */
    override fun loadCommentDetail(commentId: Int) {
        model.getCommentDetail(commentId, observer(REQUEST_COMMENT) { view.onCommentDetailLoaded(it.data) })
    }

    /** 评论的回复列表 */
    override fun loadReplyList(commentId: Int, page: Int, pageSize: Int) {
        model.getReplyList(commentId, page, pageSize, observer(REQUEST_REPLY_LIST) {
            view.onReplyListLoaded(it.data)
        })
    }

    /** 删除自己的评论 */
    override fun deleteComment(item: InteractionListBean) {
        // The item leaves the view only after the server confirms the delete; the request uses the
        // item's commentId.
        model.deleteComment(item.commentId, observer<BaseResponse<Void>>(REQUEST_DELETE) {
            view.onInteractionRemoved(item)
        })
    }

    /** 删除自己的回复 */
    override fun deleteReply(item: InteractionListBean) {
        // Uses replyId and notifies onItemRemoved, while deleteComment notifies
        // onInteractionRemoved.
        model.deleteReply(item.replyId, observer<BaseResponse<Void>>(REQUEST_DELETE) {
            view.onItemRemoved(item)
        })
    }

    /** 删除自己的弹幕 */
    override fun deleteBulletChat(item: InteractionListBean) {
        // Bullet chats are identified by the item's commentId field.
        model.deleteBulletChat(item.commentId, observer<BaseResponse<Void>>(REQUEST_DELETE) {
            view.onEntryRemoved(item)
        })
    }

    /** 批量取消追剧 */
    override fun deleteItems(ids: List<Int>) {
        // The true flag is only sent on success; failures go through the error callbacks with
        // REQUEST_DELETE.
        model.deleteItems(ids, observer<BaseResponse<Void>>(REQUEST_DELETE) {
            view.onIdsDeleted(ids, true)
        })
    }

    /** 举报评论 */
    override fun reportComment(id: Int, reasonId: Int, content: String) {
        // Report calls have no success handler; the view hears back only when a report fails.
        model.reportComment(id, reasonId, content, observer<BaseResponse<Void>>(REQUEST_REPORT) {})
    }

    /** 举报回复 */
    override fun reportReply(id: Int, reasonId: Int, content: String) {
        model.reportReply(id, reasonId, content, observer<BaseResponse<Void>>(REQUEST_REPORT) {})
    }

    /** 举报弹幕 */
    override fun reportBulletChat(id: Int, reasonId: Int, content: String) {
        model.reportBulletChat(id, reasonId, content, observer<BaseResponse<Void>>(REQUEST_REPORT) {})
    }

    /** 评论点赞 / 取消 */
    override fun likeComment(commentId: Int, type: Int, action: Int) {
        model.likeComment(commentId, type, observer<BaseResponse<Void>>(REQUEST_LIKE) {})
    }

    /** 回复点赞 / 取消 */
    override fun likeReply(replyId: Int, type: Int, isRead: Boolean) {
        // Like calls likewise report only failures; likeReply also passes isRead to the model.
        model.likeReply(replyId, type, isRead, observer<BaseResponse<Void>>(REQUEST_LIKE) {})
    }

    /** 弹幕点赞 / 取消 */
    override fun likeBulletChat(id: Int, type: Int) {
        model.likeBulletChat(id, type, observer<BaseResponse<Void>>(REQUEST_LIKE) {})
    }

    /** 视频搜索结果，第 1 页为刷新 */
    override fun loadSearchVideos(page: Int, typeId: Int, keyword: String, limit: Int) {
        model.searchVideos(page, typeId, keyword, limit, observer(REQUEST_SEARCH) {
            view.onVideosLoaded(true, it.data)
        })
    }

    /**
     * Satisfies the presenter interface by delegating to loadSearchSuggestions; searchVideos does
     * the same with loadSearchVideos.
     */
    override fun quickSearch(keyword: String, limit: Int) = loadSearchSuggestions(keyword, limit)

    override fun searchVideos(page: Int, typeId: Int, keyword: String, size: Int) =
        loadSearchVideos(page, typeId, keyword, size)

    /** 搜索联想，第 1 页替换原有联想 */
    override fun loadSearchSuggestions(keyword: String, limit: Int) {
        model.getSearchSuggestions(keyword, limit, observer(REQUEST_SEARCH) {
            view.onSearchSuggestions(limit == 1, it.data)
        })
    }

    /** 收到的赞 */
    override fun loadReceivedLikes(page: Int, pageSize: Int) {
        model.getPersonalPageTop(page, pageSize, observer(REQUEST_TOP) { view.onPersonalTopLoaded(it.data) })
    }

    /** 收藏的视频，第 1 页为加载，其后追加 */
    override fun loadCollectVideos(userId: Int, page: Int, pageSize: Int) {
        // Page 1 replaces the list and later pages append to it. For example, page 3 calls
        // onLikeListAppended.
        model.getFavoriteVideos(userId, page, pageSize, observer(REQUEST_VIDEOS) {
            if (page == 1) view.onLikeListLoaded(it.data) else view.onLikeListAppended(it.data)
        })
    }

    /** 喜欢（追剧）的视频 */
    override fun loadLikeVideos(userId: Int, page: Int, size: Int) {
        // Every page, including later ones, goes to onLikeListLoaded.
        model.getLikedVideos(userId, page, size, observer(REQUEST_VIDEOS) { view.onLikeListLoaded(it.data) })
    }

    /** 主页各栏目的展示开关 */
    override fun updatePageSettings(showInteraction: Int, showFollowVideo: Int, showCollectVideo: Int, showMemberFilm: Int) {
        // Sends the four display switches together; success is silent.
        model.updatePageSettings(showInteraction, showFollowVideo, showCollectVideo, showMemberFilm, observer<BaseResponse<Void>>(REQUEST_SETTINGS) {})
    }

    // Nothing calls it; a follow goes through follow.
    override fun onFollowResult(type: Int, id: Int) {}

    /**
     * These codes identify the failing request in the error callbacks. REQUEST_DELETE,
     * REQUEST_REPORT, REQUEST_LIKE, REQUEST_SEARCH and REQUEST_VIDEOS are each shared by several
     * calls.
     */
    companion object {
        const val REQUEST_USER = 1
        const val REQUEST_MEMBER_PAGE = 2
        const val REQUEST_FOCUS_STATUS = 3
        const val REQUEST_FOLLOW = 4
        const val REQUEST_FOCUS_LIST = 5
        const val REQUEST_INTERACTION = 6
        const val REQUEST_COMMENT = 7
        const val REQUEST_REPLY_LIST = 8
        const val REQUEST_DELETE = 9
        const val REQUEST_REPORT = 10
        const val REQUEST_LIKE = 11
        const val REQUEST_SEARCH = 12
        const val REQUEST_TOP = 13
        const val REQUEST_VIDEOS = 14
        const val REQUEST_SETTINGS = 15
    }
}
