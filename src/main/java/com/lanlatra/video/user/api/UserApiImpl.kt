/*
 * Implements UserApi by turning each call into a request on the service interface
 * com.lanlatra.video.api.user.UserApi. That interface shares its simple name with the implemented
 * one, so it is written out in full. Most methods use the inherited api, bound to getBaseUrl,
 * while some obtain a service for URL_API_V2 through getService. In every method the request
 * Observable is passed through applySchedulers and the caller's observer is subscribed to it.
 * Nothing is returned, and the response or error reaches only that observer.
 */
package com.lanlatra.video.user.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import app.mvp.ApiPresenter
import com.lanlatra.video.modules.user.bean.FocusFansListBean
import com.lanlatra.video.modules.user.bean.FocusFansStatusBean
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.modules.user.bean.PersonalPageTopBean
import com.lanlatra.video.modules.user.bean.UserCommentDetailBean
import com.lanlatra.video.modules.user.bean.UserReplyCommentDetailBean
import io.reactivex.rxjava3.core.Observer

/**
 * 用户相关接口的实现。
 */
class UserApiImpl : ApiPresenter<com.lanlatra.video.api.user.UserApi>(), UserApi {

    /**
     * This is the base address for this model. Calls that must reach URL_API_V2 create their own
     * UserService for that address instead of using api.
     */
    override fun getBaseUrl(): String {
        return URLConfig.URL_API
    }

    override fun getInteractionList(
        userId: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<InteractionListBean>>>
    ) {
        // The request is built first and handed to applySchedulers. Subscribing the caller's
        // observer is the last step, and every method here follows the same order.
        applySchedulers(
            api.getInteractionList(userId, page, pageSize)
        ).subscribe(observer)
    }

    override fun getFocusFansStatus(
        memberId: Int,
        observer: Observer<BaseResponse<FocusFansStatusBean>>
    ) {
        applySchedulers(
            api.getFocusFansStatus(memberId)
        ).subscribe(observer)
    }

    override fun getUserInfo(userId: Int, observer: Observer<BaseResponse<User>>) {
        // User info comes from the service's getMemberInfo request, and its User result is passed
        // to the observer without mapping.
        applySchedulers(api.getMemberInfo(userId)).subscribe(observer)
    }

    override fun getPersonalPageTop(
        pageIndex: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<PersonalPageTopBean>>>
    ) {
        // Served by getReceiveLikeList, with pageIndex and pageSize passed through unchanged.
        applySchedulers(
            api.getReceiveLikeList(pageIndex, pageSize)
        ).subscribe(observer)
    }

    override fun getFavoriteVideos(
        userId: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>
    ) {
        // Favorites are read from getCollectPage on URL_API_V2, while getLikedVideos below stays
        // on the default api with getLikePage.
        val userApi = getService(URLConfig.URL_API_V2)
        applySchedulers(
            userApi.getCollectPage(userId, page, pageSize)
        ).subscribe(observer)
    }

    override fun getLikedVideos(
        userId: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>
    ) {
        // Paging values are forwarded as given: page first, then pageSize.
        applySchedulers(
            api.getLikePage(userId, page, pageSize)
        ).subscribe(observer)
    }

    override fun deleteComment(id: Int, observer: Observer<BaseResponse<Void>>) {
        // Deletes by id alone through the default api, so no item bean is needed here.
        applySchedulers(api.deleteComment(id)).subscribe(observer)
    }

    override fun getReplyList(
        commentId: Int, page: Int, pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<UserReplyCommentDetailBean>>>
    ) {
        applySchedulers(
            api.getReplyList(commentId, page, pageSize)
        ).subscribe(observer)
    }

    override fun getCommentDetail(id: Int, observer: Observer<BaseResponse<UserCommentDetailBean>>) {
        // Comment details come from the service's getComment request.
        applySchedulers(api.getComment(id)).subscribe(observer)
    }

    override fun searchVideos(
        pageIndex: Int, typeId: Int, wd: String, limit: Int,
        observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>
    ) {
        // -1 is the caller's marker for no type. It is sent as null rather than as the number.
        val typeIdParam = if (typeId == -1) null else typeId
        // The trailing 2 is a fixed argument, and getSearchSuggestions passes 1 in the same
        // position. For typeId 5 the service gets 5; for -1 it gets null.
        val videoApi: com.lanlatra.video.api.user.UserApi = getService(URLConfig.URL_API_V2)
        applySchedulers(
            videoApi.searchVideos(pageIndex, typeIdParam, wd, limit, 2)
        ).subscribe(observer)
    }

    override fun getSearchSuggestions(
        wd: String, limit: Int,
        observer: Observer<BaseResponse<List<LikeVideoBean>>>
    ) {
        val videoApi: com.lanlatra.video.api.user.UserApi = getService(URLConfig.URL_API_V2)
        // Suggestions reuse the search endpoint with pageIndex fixed at 1 and no type id.
        val request = videoApi.searchVideos(1, null, wd, limit, 1)
            .map { it.withData(it.data.list) }
        // The map step uses withData to build a response whose data is the page's list. The
        // observer therefore receives BaseResponse<List<LikeVideoBean>> instead of the paged type
        // that searchVideos returns.
        applySchedulers(request).subscribe(observer)
    }

    override fun likeComment(id: Int, type: Int, observer: Observer<BaseResponse<Void>>) {
        // id and type are forwarded unchanged to the default api's likeComment.
        applySchedulers(api.likeComment(id, type)).subscribe(observer)
    }

    override fun getMemberPage(memberId: Int, observer: Observer<BaseResponse<MemberPageBean>>) {
        applySchedulers(api.getMemberPage(memberId)).subscribe(observer)
    }

    override fun focusFans(id: Int, type: Int, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(api.focusFans(id, type)).subscribe(observer)
    }

    override fun getFocusFansList(
        memberId: Int, type: Int, page: Int, pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<FocusFansListBean>>>
    ) {
        applySchedulers(
            api.getFocusFansList(memberId, type, page, pageSize)
        ).subscribe(observer)
    }

    override fun reportReply(id: Int, reasonId: Int, content: String, observer: Observer<BaseResponse<Void>>) {
        // Replies and comments both go through reportContent and differ only by the fixed second
        // argument: 2 here, 1 in reportComment.
        applySchedulers(api.reportContent(id, 2, reasonId)).subscribe(observer)
    }

    override fun reportComment(id: Int, reasonId: Int, content: String, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(api.reportContent(id, 1, reasonId)).subscribe(observer)
    }

    override fun reportBulletChat(id: Int, reasonId: Int, content: String, observer: Observer<BaseResponse<Void>>) {
        val userApi: com.lanlatra.video.api.user.UserApi = getService(URLConfig.URL_API_V2)
        // Unlike reportReply and reportComment, this call goes to URL_API_V2 and is the only one of
        // the three that sends content.
        applySchedulers(userApi.reportBulletChat(id, reasonId, content)).subscribe(observer)
    }

    override fun likeReply(id: Int, type: Int, follow: Boolean, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(api.likeReply(id, type)).subscribe(observer)
    }

    override fun likeBulletChat(id: Int, type: Int, observer: Observer<BaseResponse<Void>>) {
        val userApi: com.lanlatra.video.api.user.UserApi = getService(URLConfig.URL_API_V2)
        // Bullet-chat likes go to URL_API_V2, whereas likeComment and likeReply use the default
        // api.
        applySchedulers(userApi.likeBulletChat(id, type)).subscribe(observer)
    }

    override fun deleteBulletChat(id: Int, observer: Observer<BaseResponse<Void>>) {
        // Deleting a bullet chat stays on the default api and uses deleteInteractionBulletChat,
        // unlike liking or reporting one, which go to URL_API_V2.
        applySchedulers(api.deleteInteractionBulletChat(id)).subscribe(observer)
    }

    override fun deleteItems(ids: List<Int>, observer: Observer<BaseResponse<Void>>) {
        // This local val shadows the inherited api, so the call below goes to URL_API_V2.
        val api: com.lanlatra.video.api.user.UserApi = getService(URLConfig.URL_API_V2)
        // The ids are sent as one comma-joined string: [3, 7, 12] becomes "3,7,12". The request
        // made is the service's updateFollow.
        applySchedulers(api.updateFollow(ids.joinToString(","))).subscribe(observer)
    }

    override fun deleteReply(id: Int, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(api.deleteReply(id)).subscribe(observer)
    }

    override fun updatePageSettings(showInteraction: Int, showFollowVideo: Int, showCollectVideo: Int, showMemberFilm: Int, observer: Observer<BaseResponse<Void>>) {
        // As in deleteItems, the local api shadows the inherited one and points at URL_API_V2. The
        // four flags are forwarded in order.
        val api: com.lanlatra.video.api.user.UserApi = getService(URLConfig.URL_API_V2)
        applySchedulers(api.updatePageSettings(showInteraction, showFollowVideo, showCollectVideo, showMemberFilm)).subscribe(observer)
    }
}
