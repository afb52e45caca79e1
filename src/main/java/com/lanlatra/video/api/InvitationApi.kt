package com.lanlatra.video.api

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.common.bean.InvitationBean

import g.a.a.b.g_2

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
    fun checkRoomCode(@Query("text") text: String): g_2<BaseResponse<InvitationBean>>

    /** 上报邀请分享 */
    @GET("deviceinviteshare")
    fun shareInvite(): g_2<BaseResponse<Void>>
}
