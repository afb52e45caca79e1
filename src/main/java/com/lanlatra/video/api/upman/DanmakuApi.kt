package com.lanlatra.video.api.upman

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.DanmakuBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DanmakuApi {

    /**
     * 获取弹幕
     * @param startProgress 获取视频弹幕的开始进度
     * @param endProgress 获取视频弹幕的结束进度
     */
    @GET("bulletchat")
    fun getDanmakus(
        @Query("startProgress") startProgress: Int,
        @Query("endProgress") endProgress: Int,
        @Query("videoId") videoId: Int,
        @Query("setnumberIndex") setNumberIndex: Int
    ): Observable<BaseResponse<List<DanmakuBean>>>

    /**
     * 针对某一个进度发弹幕
     * @param content 发送内容
     * @param progress 发送的播放进度
     * @param videoId 视频id
     * @param setNumberIndex 视频集数
     * @param color 字体颜色
     * @param positionType 位置类型, 弹幕显示位置
     */
    @FormUrlEncoded
    @POST("bulletchat")
    fun sendDanmaku(
        @Field("content") content: String,
        @Field("progress") progress: Int,
        @Field("videoId") videoId: Int,
        @Field("setnumberIndex") setNumberIndex: Int,
        @Field("color") color: String,
        @Field("positionType") positionType: Int
    ): Observable<BaseResponse<DanmakuBean>>

    /**
     * 对弹幕点赞
     * @param id 弹幕id
     */
    @FormUrlEncoded
    @POST("bulletchat/like")
    fun likeDanmaku(
        @Field("id") id: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<Void>>

    /**
     * 举报某一条违规弹幕
     * @param id 举报的弹幕id
     * @param type 举报的类型
     * @param content 举报内容
     */
    @FormUrlEncoded
    @POST("bulletchat/report")
    fun reportDanmaku(
        @Field("id") id: Int,
        @Field("type") type: Int,
        @Field("content") content: String?
    ): Observable<BaseResponse<Void>>
}
