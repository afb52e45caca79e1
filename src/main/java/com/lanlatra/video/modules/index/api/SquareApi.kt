/*
 * Declares endpoints for the film square feed and for liking a comment or a film. The feed request
 * sends isRefresh as an Int plus a pageSize, with no page index. Each like call posts the target
 * id together with a type as form fields.
 */
package com.lanlatra.video.modules.index.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.bean2.SquareBean
import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * likeComment and likeFilm differ only in path and id field name. Both return Void, so callers
 * learn only the BaseResponse status.
 */
interface SquareApi {

    /**
     * 广场推荐
     * @param isRefresh 是否刷新
     * @param pageSize 请求多少条
     */
    @GET("film/square")
    fun getSquareFilms(
        @Query("isRefresh") isRefresh: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<SquareBean>>>

    /**
     * 点赞
     * @param id 当前评论ID
     */
    @POST("comment/like")
    @FormUrlEncoded
    fun likeComment(@Field("id") id: Int, @Field("type") type: Int): Observable<BaseResponse<Void>>

    /**
     * 点赞
     * @param filmId 影片ID
     */
    @POST("member/film/like")
    @FormUrlEncoded
    fun likeFilm(
        @Field("filmId") filmId: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<Void>>
}
