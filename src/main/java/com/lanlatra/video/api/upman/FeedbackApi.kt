/*
 * Declares Retrofit calls for loading the feedback type list and submitting a feedback form.
 */
package com.lanlatra.video.api.upman

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.FeedbackType

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface FeedbackApi {

    /**
     * 获取反馈类型列表
     */
    @GET("typelist")
    fun getFeedbackTypes(): Observable<BaseResponse<List<FeedbackType>>>

    /**
     * Some form keys differ from the parameter names: vodId is sent as videoId, vodName as
     * videoName and contactInformation as mobile. memberId and contactInformation may be null, and
     * Retrofit then omits those fields.
     */
    @FormUrlEncoded
    @POST("addfeedback")
    fun addFeedback(
        @Field("appVersion") appVersion: String,
        @Field("content") content: String,
        @Field("device") device: String,
        @Field("deviceModel") deviceModel: String,
        @Field("sysVersion") sysVersion: String,
        @Field("types") types: Int,
        @Field("videoId") vodId: Int,
        @Field("videoName") vodName: String,
        @Field("memberId") memberId: Int?,
        @Field("mobile") contactInformation: String?
    ): Observable<BaseResponse<Void>>
}
