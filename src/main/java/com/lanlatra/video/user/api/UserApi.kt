/*
 * Declares the user-data requests: comment and reply details, liked, favorite and searched videos,
 * follow and fan lists, member pages, interaction lists, likes, reports, deletions and page
 * settings. No method returns a value. Each takes an rxjava3 Observer as its last parameter, and
 * the outcome of the request is delivered to that observer. The data arrives as a BaseResponse
 * wrapping the typed data, or Void where no body data is expected. Paged requests come back as a
 * BasePageBean of the item type.
 */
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

interface UserApi {

    fun getCommentDetail(
        id: Int,
        observer: Observer<BaseResponse<UserCommentDetailBean>>
    )

    fun getPersonalPageTop(
        pageIndex: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<PersonalPageTopBean>>>
    )

    fun likeReply(
        id: Int,
        type: Int,
        follow: Boolean,
        observer: Observer<BaseResponse<Void>>
    )

    /**
     * Liked videos and favorite videos share the LikeVideoBean item type and the same paging
     * parameters, so the two calls differ only in which request the implementation makes.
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

    /**
     * The result is the shared User type rather than a bean from the user module.
     */
    fun getUserInfo(
        userId: Int,
        observer: Observer<BaseResponse<User>>
    )

    fun updatePageSettings(
        showInteraction: Int,
        showFollowVideo: Int,
        showCollectVideo: Int,
        showMemberFilm: Int,
        observer: Observer<BaseResponse<Void>>
    )

    fun likeBulletChat(
        id: Int,
        type: Int,
        observer: Observer<BaseResponse<Void>>
    )

    fun deleteReply(
        id: Int,
        observer: Observer<BaseResponse<Void>>
    )

    /**
     * All four values are forwarded, in this order, to the service request of the same name.
     */
    fun getFocusFansList(
        memberId: Int,
        type: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<FocusFansListBean>>>
    )

    /**
     * Unlike the single-item deletions, this takes a whole list of ids in one request; UserApiImpl
     * joins them into one comma-separated value.
     */
    fun deleteItems(
        ids: List<Int>,
        observer: Observer<BaseResponse<Void>>
    )

    fun deleteBulletChat(
        id: Int,
        observer: Observer<BaseResponse<Void>>
    )

    /**
     * A typeId of -1 means no type is given; the implementation sends it as null.
     */
    fun searchVideos(
        pageIndex: Int,
        typeId: Int,
        wd: String,
        limit: Int,
        observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>
    )

    fun getMemberPage(
        memberId: Int,
        observer: Observer<BaseResponse<MemberPageBean>>
    )

    /**
     * Unlike searchVideos, the result is a plain List without paging data, and there is no page
     * parameter or type id.
     */
    fun getSearchSuggestions(
        wd: String,
        limit: Int,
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

    fun focusFans(
        id: Int,
        type: Int,
        observer: Observer<BaseResponse<Void>>
    )

    /**
     * reportReply, reportComment and reportBulletChat take the same parameters, so only the
     * implementation tells them apart.
     */
    fun reportReply(
        id: Int,
        reasonId: Int,
        content: String,
        observer: Observer<BaseResponse<Void>>
    )

    fun reportComment(
        id: Int,
        reasonId: Int,
        content: String,
        observer: Observer<BaseResponse<Void>>
    )

    fun reportBulletChat(
        id: Int,
        reasonId: Int,
        content: String,
        observer: Observer<BaseResponse<Void>>
    )

    /**
     * Returns paged InteractionListBean items, the same type that InteractionAction's delete
     * methods take whole.
     */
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
