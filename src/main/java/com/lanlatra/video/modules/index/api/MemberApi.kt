/*
 * Declares two GET endpoints that look up a member by memberId, sent as a query parameter. One
 * returns the member's User info and the other returns a MemberPageBean.
 */
package com.lanlatra.video.modules.index.api

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.video.modules.user.bean.MemberPageBean
import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Both methods share the same memberId query, so one id can drive both calls.
 */
interface MemberApi {

    /**
     * 拿主播userInfo
     * @param memberId 作者ID
     */
    @GET("memberInfo")
    fun getMemberInfo(@Query("memberId") memberId: Int): Observable<BaseResponse<User>>

    /**
     * 拿主播pageInfo
     * @param memberId 作者ID
     */
    @GET("member/page")
    fun getMemberPage(@Query("memberId") memberId: Int): Observable<BaseResponse<MemberPageBean>>
}
