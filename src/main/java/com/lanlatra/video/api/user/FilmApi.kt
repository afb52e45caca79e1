/*
 * Declares Retrofit endpoints for a member's films and video likes, each returning an RxJava
 * Observable of BaseResponse. Several calls share the member/film path and are told apart only by
 * HTTP method: GET reads one film, POST adds one, PUT updates one and DELETE removes one. Calls
 * typed BaseResponse<Void?> return no data, so callers read only the response wrapper.
 */
package com.lanlatra.video.api.user

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.VideoLike
import com.lanlatra.video.modules.user.bean.FilmBean
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface FilmApi {

    @GET("member/film")
    fun getFilm(@Query("filmId") filmId: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<FilmBean?>>

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "member/film", hasBody = true)
    fun deleteFilm(@Field("filmId") filmId: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @FormUrlEncoded
    @POST("member/film/report")
    fun reportFilm(@Field("filmId") filmId: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    /**
     * vods is declared Any, so its form value is whatever the configured Retrofit converters turn
     * it into as a string.
     */
    @FormUrlEncoded
    @PUT("member/film")
    fun updateFilm(@Field("filmId") filmId: Int,
                   @Field("intro") intro: String,
                   @Field("tags") tags: String,
                   @Field("title") title: String,
                   @Field("vods") vods: Any): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    /**
     * All ids travel in the single filmIds string; its format is left to the caller.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "member/mutilfilm", hasBody = true)
    fun deleteFilms(@Field("filmIds") filmIds: String): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @FormUrlEncoded
    @POST("videoLikeAdd")
    fun addVideoLike(@Field("vodId") vodId: Int,
                     @Field("playLine") playLine: Int,
                     @Field("serial") serial: Int,
                     @Field("duration") duration: Long): io.reactivex.rxjava3.core.Observable<BaseResponse<VideoLike>>

    /**
     * Retrofit leaves a null filmId out of the form body, while the other fields are always sent.
     */
    @FormUrlEncoded
    @POST("member/film")
    fun addFilm(@Field("filmId") filmId: Int?, @Field("intro") intro: String, @Field("tags") tags: String, @Field("title") title: String, @Field("vods") vods: Any): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @FormUrlEncoded
    @POST("member/film/collect")
    fun collectFilm(@Field("filmId") filmId: Int, @Field("type") type: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @GET("member/filmlist")
    fun getLikedFilmList(@Query("filmId") filmId: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<LikeVideoBean?>>>

    @FormUrlEncoded
    @POST("member/follow")
    fun followVod(@Field("vodId") vodId: Int, @Field("type") type: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @FormUrlEncoded
    @POST("member/film/like")
    fun likeFilm(@Field("filmId") filmId: Int, @Field("type") type: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    /**
     * The ids string fills one URL path segment; Retrofit percent-encodes it, so a slash inside it
     * does not add a new segment.
     */
    @DELETE("videoLikeDelete/{ids}")
    fun deleteVideoLikes(@Path(value = "ids") filmId: String): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @GET("member/page/film")
    fun getFilmPage(@Query("memberId") memberId: Int, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<FilmBean?>>>

    @FormUrlEncoded
    @PUT("member/film/status")
    fun updateFilmStatus(@Field("filmId") filmId: Int, @Field("status") status: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>
}
