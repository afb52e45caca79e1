package com.lanlatra.video.api

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.common.bean.InvitationBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 邀请码相关接口
 *
 * 包含：检查房间邀请码、上报邀请分享
 */
interface InvitationApi {

    /** 检查邀请码是否有效 */
    @GET("videochatroom/checkcode")
    fun checkRoomCode(@Query("text") text: String): Observable<BaseResponse<InvitationBean>>

    /** 上报邀请分享 */
    @GET("deviceinviteshare")
    fun shareInvite(): Observable<BaseResponse<Void>>
}
