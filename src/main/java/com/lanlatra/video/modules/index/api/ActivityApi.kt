/*
 * Declares Retrofit endpoints for three tasks: fetching the ad activity list, reporting a single
 * ad activity, and checking for an app update. The report call sends the activity id, device id
 * and sign as form fields in a POST. The update check sends the system type and current version as
 * query parameters in a GET. Every call returns an RxJava3 Observable of a BaseResponse wrapper.
 */
package com.lanlatra.video.modules.index.api

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity
import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ActivityApi {

    /**
     * 广告
     */
    @GET("activityList")
    fun getAdActivities(): Observable<BaseResponse<List<AdActivity>>>

    /**
     * 广告上报
     * @param activityId 广告ID
     * @param device 设备ID
     * @param sign 签名
     */
    @POST("activityReport")
    @FormUrlEncoded
    fun reportActivity(
        @Field("activityId") activityId: Int,
        @Field("device") device: String,
        @Field("sign") sign: String
    ): Observable<BaseResponse<ActivityReportResult>>

    /**
     * 更新
     * @param system 系统类型
     * @param version 当前版本号
     */
    @GET("checkupdate")
    fun checkUpdate(
        @Query("system") system: Int,
        @Query("version") version: String
    ): Observable<BaseResponse<UpdateBean>>


}
