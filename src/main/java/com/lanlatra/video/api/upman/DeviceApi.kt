/*
 * Declares two device endpoints for Retrofit: reading the invite-based ad-free time, and
 * registering the device with a form-encoded POST.
 */
package com.lanlatra.video.api.upman

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.FreeAdTime

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * In registerDevice only device is required; Retrofit leaves null optional fields out of the form
 * body.
 */
interface DeviceApi {

    /**
     * 获取邀请免广告时间
     */
    @GET("device/invitetime")
    fun getInviteTime(): Observable<BaseResponse<FreeAdTime>>

    /** 注册设备信息 */
    @FormUrlEncoded
    @POST("device/registration")
    fun registerDevice(
        @Field("device") device: String,
        @Field("invitCode") invitCode: String?,
        @Field("sign") sign: String?,
        @Field("osVersion") osVersion: String?,
        @Field("deviceModel") deviceModel: String?,
        @Field("ip") ip: String?
    ): Observable<BaseResponse<Void>>
}
