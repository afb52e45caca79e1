package com.lanlatra.video.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.user.bean.FilmBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 影片收藏/点赞接口
 */
interface FilmApi {

    /** 获取收藏影片列表 */
    @GET("member/collect/film")
    fun getCollectedFilms(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<FilmBean>>>

    /** 点赞/取消点赞影片 */
    @FormUrlEncoded
    @POST("member/film/like")
    fun likeFilm(
        @Field("filmId") filmId: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<Void>>
}
