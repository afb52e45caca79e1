package com.lanlatra.video.user.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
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
 * Every method returns Unit; the response, wrapped in BaseResponse, reaches the observer passed as
 * the last argument.
 */
interface UserApi {

    fun getCommentDetail(
        id: Int,
        observer: Observer<BaseResponse<UserCommentDetailBean>>
    )

    fun getPersonalPageTop(
        userId: Int,
        type: Int,
        observer: Observer<BaseResponse<BasePageBean<PersonalPageTopBean>>>
    )

    fun updateFollow(
        id: Int,
        memberId: Int,
        follow: Boolean,
        observer: Observer<BaseResponse<Void>>
    )

    /**
     * page and pageSize are forwarded unchanged, so the caller keeps track of the paging position.
     */
    fun getLikedVideos(
        userId: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>
    )

    fun getFocusFansStatus(
        memberId: Int,
        observer: Observer<BaseResponse<FocusFansStatusBean>>
    )

    fun getUserInfo(
        userId: Int,
        observer: Observer<BaseResponse<User>>
    )

    fun submitRating(
        id: Int,
        score: Int,
        type: Int,
        value: Int,
        observer: Observer<BaseResponse<Void>>
    )

    fun removeItem(
        id: Int,
        type: Int,
        observer: Observer<BaseResponse<Void>>
    )

    fun cancelVideoLike(
        id: Int,
        observer: Observer<BaseResponse<Void>>
    )

    fun getFocusFansList(
        memberId: Int,
        type: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<FocusFansListBean>>>
    )

    /**
     * Removes several ids in one call rather than one request per id.
     */
    fun deleteItems(
        ids: List<Int>,
        observer: Observer<BaseResponse<Void>>
    )

    fun deleteItem(
        id: Int,
        observer: Observer<BaseResponse<Void>>
    )

    /**
     * A videoId of -1 means no video is given; the implementation sends it as null.
     */
    fun searchVideos(
        searchType: Int,
        videoId: Int,
        wd: String,
        page: Int,
        observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>
    )

    fun getMemberPage(
        memberId: Int,
        observer: Observer<BaseResponse<MemberPageBean>>
    )

    /**
     * Unlike searchVideos, this result is a plain list with no page wrapper.
     */
    fun getSearchSuggestions(
        wd: String,
        page: Int,
        observer: Observer<BaseResponse<List<LikeVideoBean>>>
    )

    fun likeComment(
        id: Int,
        type: Int,
        observer: Observer<BaseResponse<Void>>
    )

    fun getReplyList(
        commentId: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<UserReplyCommentDetailBean>>>
    )

    fun deleteComment(
        id: Int,
        observer: Observer<BaseResponse<Void>>
    )

    fun likeItem(
        id: Int,
        type: Int,
        observer: Observer<BaseResponse<Void>>
    )

    /**
     * postReply, postComment and editComment take the same parameters, so only the implementation
     * tells them apart.
     */
    fun postReply(
        id: Int,
        targetId: Int,
        content: String,
        observer: Observer<BaseResponse<Void>>
    )

    fun postComment(
        id: Int,
        targetId: Int,
        content: String,
        observer: Observer<BaseResponse<Void>>
    )

    fun editComment(
        id: Int,
        targetId: Int,
        content: String,
        observer: Observer<BaseResponse<Void>>
    )

    fun getInteractionList(
        userId: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<InteractionListBean>>>
    )

    fun getFavoriteVideos(
        userId: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>
    )
}
