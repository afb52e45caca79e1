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

    override fun createModel(): UserApi = UserApiImpl()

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
    override fun onLiked(itemId: Int) {
        model.getUserInfo(itemId, observer(REQUEST_USER) { view.onUserLoaded(it.data) })
    }

    /** 主页计数（粉丝、关注、获赞） */
    override fun deleteInteraction(itemId: Int) {
        model.getMemberPage(itemId, observer(REQUEST_MEMBER_PAGE) { view.onMemberLoaded(it.data) })
    }

    /** 是否已关注该用户 */
    override fun likeInteraction(itemId: Int) {
        model.getFocusFansStatus(itemId, observer(REQUEST_FOCUS_STATUS) {
            view.onFocusStatusLoaded(it.data)
        })
    }

    /** 关注（1）或取消关注（2） */
    override fun onFollow(itemId: Int, type: Int) {
        model.likeItem(itemId, type, observer<BaseResponse<Void>>(REQUEST_FOLLOW) {
            view.onFollowChanged(itemId, type, true)
        })
    }

    /** 关注或粉丝列表 */
    override fun onStatusChanged(status: Int, action: Int, userId: Int, itemId: Int) {
        model.getFocusFansList(status, action, userId, itemId, observer(REQUEST_FOCUS_LIST) {
            view.onFocusListLoaded(it.data)
        })
    }

    /** 互动列表 */
    override fun onRequestHandled(requestId: Int, requestType: Int, action: Int) {
        model.getInteractionList(requestId, requestType, action, observer(REQUEST_INTERACTION) {
            view.onInteractionLoaded(it.data)
        })
    }

    /** 评论详情 */
    override fun onRemoved(itemId: Int) {
        model.getCommentDetail(itemId, observer(REQUEST_COMMENT) { view.onCommentDetailLoaded(it.data) })
    }

    /** 评论的回复列表 */
    override fun markRead(type: Int, requestType: Int, requestId: Int) {
        model.getReplyList(type, requestType, requestId, observer(REQUEST_REPLY_LIST) {
            view.onReplyListLoaded(it.data)
        })
    }

    /** 删除自己的评论 */
    override fun onInteractionDeleted(item: InteractionListBean) {
        model.deleteComment(item.commentId, observer<BaseResponse<Void>>(REQUEST_DELETE) {
            view.onInteractionRemoved(item)
        })
    }

    /** 删除自己的回复 */
    override fun onItemAdded(item: InteractionListBean) {
        model.cancelVideoLike(item.replyId, observer<BaseResponse<Void>>(REQUEST_DELETE) {
            view.onItemRemoved(item)
        })
    }

    /** 删除自己的弹幕 */
    override fun onItemUpdated(item: InteractionListBean) {
        model.deleteItem(item.commentId, observer<BaseResponse<Void>>(REQUEST_DELETE) {
            view.onEntryRemoved(item)
        })
    }

    /** 批量取消追剧 */
    override fun onIdsRemoved(ids: List<Int>) {
        model.deleteItems(ids, observer<BaseResponse<Void>>(REQUEST_DELETE) {
            view.onIdsDeleted(ids, true)
        })
    }

    /** 举报评论 */
    override fun onMessageSent(type: Int, id: Int, message: String) {
        model.postComment(type, id, message, observer<BaseResponse<Void>>(REQUEST_REPORT) {})
    }

    /** 举报回复 */
    override fun sendReply(itemId: Int, type: Int, message: String) {
        model.postReply(itemId, type, message, observer<BaseResponse<Void>>(REQUEST_REPORT) {})
    }

    /** 举报弹幕 */
    override fun sendMessage(itemId: Int, type: Int, message: String) {
        model.editComment(itemId, type, message, observer<BaseResponse<Void>>(REQUEST_REPORT) {})
    }

    /** 评论点赞 / 取消 */
    override fun agreeInvite(requestId: Int, requestType: Int, action: Int) {
        model.likeComment(requestId, requestType, observer<BaseResponse<Void>>(REQUEST_LIKE) {})
    }

    /** 回复点赞 / 取消 */
    override fun replyLike(requestId: Int, itemId: Int, isRead: Boolean) {
        model.updateFollow(requestId, itemId, isRead, observer<BaseResponse<Void>>(REQUEST_LIKE) {})
    }

    /** 弹幕点赞 / 取消 */
    override fun removeFan(itemId: Int, type: Int) {
        model.removeItem(itemId, type, observer<BaseResponse<Void>>(REQUEST_LIKE) {})
    }

    /** 视频搜索结果，第 1 页为刷新 */
    override fun onReplyPosted(type: Int, id: Int, message: String, itemId: Int) {
        model.searchVideos(type, id, message, itemId, observer(REQUEST_SEARCH) {
            view.onVideosLoaded(true, it.data)
        })
    }

    override fun quickSearch(keyword: String, page: Int) = onSearchResult(keyword, page)

    override fun searchVideos(page: Int, videoId: Int, keyword: String, size: Int) =
        onReplyPosted(page, videoId, keyword, size)

    /** 搜索联想，第 1 页替换原有联想 */
    override fun onSearchResult(query: String, itemId: Int) {
        model.getSearchSuggestions(query, itemId, observer(REQUEST_SEARCH) {
            view.onSearchSuggestions(itemId == 1, it.data)
        })
    }

    /** 收到的赞 */
    override fun onCountChanged(id: Int, newCount: Int) {
        model.getPersonalPageTop(id, newCount, observer(REQUEST_TOP) { view.onPersonalTopLoaded(it.data) })
    }

    /** 收藏的视频，第 1 页为加载，其后追加 */
    override fun hideInteraction(likeId: Int, itemId: Int, type: Int) {
        model.getFavoriteVideos(likeId, itemId, type, observer(REQUEST_VIDEOS) {
            if (itemId == 1) view.onLikeListLoaded(it.data) else view.onLikeListAppended(it.data)
        })
    }

    /** 喜欢（追剧）的视频 */
    override fun loadLikeVideos(userId: Int, page: Int, size: Int) {
        model.getLikedVideos(userId, page, size, observer(REQUEST_VIDEOS) { view.onLikeListLoaded(it.data) })
    }

    /** 主页各栏目的展示开关 */
    override fun updateStatus(itemId: Int, userId: Int, action: Int, requestId: Int) {
        model.submitRating(itemId, userId, action, requestId, observer<BaseResponse<Void>>(REQUEST_SETTINGS) {})
    }

    // Nothing calls it; a follow goes through onFollow.
    override fun onFollowResult(type: Int, id: Int) {}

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
