package com.lanlatra.video.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.VideoHistoryDetail
import com.lanlatra.bean2.VideoLikeDetail
import com.lanlatra.video.modules.search.bean.Count

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 视频相关接口
 *
 * 包含：观看历史、喜欢列表、求片功能
 */
interface VideoApi {

    /** 获取影片观看历史列表 */
    @GET("hisotryList")
    fun getHistoryList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<VideoHistoryDetail>>>

    /** 删除影片观看历史 */
    @DELETE("hisotryDelete/{ids}")
    fun deleteHistory(@Path("ids") ids: String): Observable<BaseResponse<Void>>

    /** 获取影片喜欢列表 */
    @GET("videoLikeList")
    fun getLikeList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<VideoLikeDetail>>>

    /** 删除喜欢影片 */
    @DELETE("videoLikeDelete/{ids}")
    fun deleteLike(@Path("ids") ids: String): Observable<BaseResponse<Void>>

    /** 获取求片次数 */
    @GET("findvideo/count")
    fun getFindVideoCount(): Observable<BaseResponse<Count>>

    /** 上报求片 */
    @FormUrlEncoded
    @POST("findvideo")
    fun reportFindVideo(@Field("name") name: String, @Field("keyword") keyword: String): Observable<BaseResponse<Void>>
}
