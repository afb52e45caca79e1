/*
 * Defines the callbacks a user page receives as a ContextOwner: one typed callback for each kind
 * of loaded or changed data, a set of untyped callbacks taking Any?, and separate error callbacks.
 * The two onError methods are overloads, told apart by their parameter types. One takes a request
 * type and a message, the other a nullable Throwable and a reason.
 */
package com.lanlatra.video.user.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.video.modules.user.bean.FocusFansListBean
import com.lanlatra.video.modules.user.bean.FocusFansStatusBean
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.modules.user.bean.PersonalPageTopBean
import com.lanlatra.video.modules.user.bean.UserCommentDetailBean
import com.lanlatra.video.modules.user.bean.UserReplyCommentDetailBean

/**
 * 用户页面通用视图契约。
 *
 * 每个回调都有空的默认实现，页面只需覆写自己关心的回调即可。
 */
interface UserPageView: ContextOwner {

    /** 接口调用出错。 */
    fun onError(requestType: Int, errorMsg: String) {}

    fun onMemberLoaded(memberPageBean: MemberPageBean) {}

    fun onInteractionAdded(item: InteractionListBean) {}

    fun onUserLoaded(memberInfoBean: User) {}

    fun onReplyListLoaded(list: BasePageBean<UserReplyCommentDetailBean>) {}

    fun onCommentDetailLoaded(userCommentDetailBean: UserCommentDetailBean) {}

    fun onFollowChanged(userId: Int, status: Int, changed: Boolean) {}

    /**
     * Search results carry a refresh flag next to the page, while liked-video lists use two
     * separate callbacks, onLikeListLoaded and onLikeListAppended.
     */
    fun onVideosLoaded(refresh: Boolean, searchListBean: BasePageBean<LikeVideoBean>) {}

    fun onLikeListLoaded(list: BasePageBean<LikeVideoBean>) {}

    fun onLikeListAppended(list: BasePageBean<LikeVideoBean>) {}

    fun onPersonalTopLoaded(list: BasePageBean<PersonalPageTopBean>) {}

    fun onFocusListLoaded(list: BasePageBean<FocusFansListBean>) {}

    fun onInteractionLoaded(list: BasePageBean<InteractionListBean>) {}

    /** 搜索联想回调。 */
    fun onSearchSuggestions(replace: Boolean, quickSearchListBean: List<LikeVideoBean>) {}

    fun onFocusStatusLoaded(focusFansStatusBean: FocusFansStatusBean) {}


    /**
     * Receives the whole InteractionListBean, while onIdsDeleted gets only ids.
     */
    fun onInteractionRemoved(item: InteractionListBean) {}

    /**
     * Five values arrive together: two type codes, two ids and the isFollowed flag.
     */
    fun onFollowResult(
        mainType: Int,
        secondaryType: Int,
        id: Int,
        tertiaryId: Int,
        isFollowed: Boolean
    ) {}

    fun onInteractionUpdated(item: InteractionListBean) {}

    /** 接口出错（片单添加视频弹窗） */
    fun onError(error: Throwable?, why: Any?) {}

    /** 接口出错（评论详情弹窗） */
    fun onFailure(error: Throwable, why: Any?) {}

    /**
     * These callbacks take Any?, so an implementer must check or cast the data before use and must
     * handle null.
     */
    fun onResult(data: Any?) {}

    fun onResponse(data: Any?) {}

    fun onComplete(data: Any?) {}

    fun onDataLoaded(data: Any?) {}

    fun onDataUpdated(data: Any?) {}

    fun onDataRemoved(data: Any?) {}

    /** 删除了自己的回复 */
    fun onItemRemoved(item: InteractionListBean) {}

    /** 删除了自己的弹幕 */
    fun onEntryRemoved(item: InteractionListBean) {}

    /**
     * success is a Boolean, not an identifier.
     */
    fun onIdsDeleted(ids: List<Int>, success: Boolean) {}
}
