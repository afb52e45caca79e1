/*
 * Declares the Retrofit endpoints for home, ranking, column, library, category and search data. It
 * also covers video likes, device registration, invite and ad-free info, unread counts and
 * following. Most reads are GETs of JSON files whose path holds the app id plus ids or page
 * numbers. Writes use form-encoded POSTs, or a DELETE with the ids in the path. Every call returns
 * an RxJava3 Observable of BaseResponse. List results come as a bare List, a BaseListBean or a
 * paged BasePageBean, depending on the endpoint.
 */
package com.lanlatra.video.modules.index.api

import com.lanlatra.basic.bean.BaseListBean
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean.DefaultBannerData
import com.lanlatra.bean2.ClassType
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.bean2.PopularizeInfo
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.bean2.SimpleVideo
import com.lanlatra.bean2.VideoLike
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.bean2.HomeRecommendSimpleVideo
import com.lanlatra.video.modules.index.bean2.IndexHomeRecommendData
import com.lanlatra.video.modules.index.bean2.IndexHomeVideoColumn
import com.lanlatra.video.modules.index.bean2.VideoStoreFilters
import io.reactivex.rxjava3.core.Observable

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * In registerDevice, the nullable invitCode and ip are form fields, and Retrofit leaves them out
 * of the body when they are null. getUnreadMessageCount targets the same notification/unread path
 * as NotificationApi.getUnreadCount.
 */
interface HomeApi {

    /**
     * typeId becomes the JSON file name, so typeId 2 with appid "a" requests
     * "a/index/banner/2.json", relative to the base URL.
     */
    @GET("{appid}/index/banner/{typeId}.json")
    fun getBanners(@Path("appid") appid: String, @Path("typeId") typeId: Int):
            Observable<BaseResponse<List<DefaultBannerData>>>

    /**
     * 首页推荐
     */
    @GET("{appid}/index/new.json")
    fun getHomeRecommend(@Path("appid") appid: String):
            Observable<BaseResponse<IndexHomeRecommendData>>

    /**
     * 排行
     */
    @GET("{appid}/rank/category.json")
    fun getRankCategories(@Path("appid") appid: String):
            Observable<BaseResponse<List<ClassType>>>

    /**
     * 获取排行榜影片
     */
    @GET("{appid}/rank/{typeId}/{sort}/{page}.json")
    fun getRankVideos(
        @Path("appid") appid: String,
        @Path("typeId") typeId: Int, @Path("sort") sort: String, @Path("page") page: Int
    ):
            Observable<BaseResponse<BasePageBean<SimpleVideo>>>

    /**
     * 首页栏目
     */
    @GET("{appid}/index/cloumn/column.json")
    fun getHomeColumns(@Path("appid") appid: String):
            Observable<BaseResponse<List<ClassType>>>

    /**
     * The leading slash makes Retrofit resolve this path against the host root rather than the
     * base URL's path, unlike the other endpoints here. All nine placeholders are filled in order,
     * so getVideoLibrary("a", "1", "2", "3", "hot", "4", "5", "6", 1) requests
     * "/videolibrary/v2/a/1/2/3/hot/4/5/6/1.json". A "/" inside any value is percent-encoded
     * instead of adding a segment.
     */
    @GET("/videolibrary/v2/{appid}/{typeId}/{typeId2}/{tagId}/{sort}/{region}/{year}/{endState}/{page}.json")
    fun getVideoLibrary(
        @Path("appid") appid: String,
        @Path("typeId") typeId: String,
        @Path("typeId2") typeId2: String,
        @Path("tagId") tagId: String,
        @Path("sort") sort: String,
        @Path("region") region: String,
        @Path("year") year: String,
        @Path("endState") endState: String,
        @Path("page") page: Int
    ):
            Observable<BaseResponse<BasePageBean<SimpleVideo>>>

    /**
     * Paging uses only the page number in the path and sends no page size, unlike getGuessLike.
     * With columnId 7 and page 2, the path ends in "index/cloumn/7/2.json".
     */
    @GET("{appid}/index/cloumn/{columnId}/{page}.json")
    fun getColumnVideos(
        @Path("appid") appid: String,

        /**
         * 栏目ID
         */
        @Path("columnId") columnId: Int?,

        /**
         * 当前页码
         */
        @Path("page") page: Int,
    ): Observable<BaseResponse<BasePageBean<SimpleVideo>>>


    /**
     * 视频库过滤
     */
    @GET("{appid}/config/lib-new.json")
    fun getVideoStoreFilters(@Path("appid") appid: String):
            Observable<BaseResponse<VideoStoreFilters>>

    /**
     * 应用配置
     */
    @GET("{appid}/config/app.json")
    fun getAppConfig(@Path("appid") appid: String):
            Observable<BaseResponse<ConfigBean>>

    /**
     * Shares the index/cloumn prefix with getHomeColumns, but here typeId becomes the file name
     * and the result is wrapped in BaseListBean instead of a bare List. For example, typeId 3
     * requests "{appid}/index/cloumn/3.json".
     */
    @GET("{appid}/index/cloumn/{typeId}.json")
    fun getHomeVideoColumns(@Path("appid") appid: String, @Path("typeId") typeId: Int):
            Observable<BaseResponse<BaseListBean<IndexHomeVideoColumn>>>

    /***
     * 获取分类
     * @param appid 当前应用appId
     */
    @GET("{appid}/category/{from}.json")
    fun getClassTypes(
        @Path("appid") appid: String,
        @Path("from") from: String
    ):
            Observable<BaseResponse<List<ClassType>>>

    /**
     * 添加点赞
     * @param playLine 当前线路
     * @param serial 当前集数
     * @param vodId 视频ID
     * @param duration 当前播放时长
     */
    @POST("videoLikeAdd")
    @FormUrlEncoded
    fun addVideoLike(
        @Field("vodId") vodId: Int,
        @Field("playLine") playLine: Int,
        @Field("serial") serial: Int,
        @Field("duration") duration: Long
    ): Observable<BaseResponse<VideoLike>>

    /**
     * 删除点赞
     */
    @DELETE("videoLikeDelete/{ids}")
    fun deleteVideoLike(@Path("ids") ids: String): Observable<BaseResponse<Void>>

    /**
     * 搜索热词
     */
    @GET("search/{appId}/reco.json")
    fun getSearchRecommend(@Path("appId") appid: String)
            : Observable<BaseResponse<BasePageBean<SearchRecommend>>>

    /**
     * 猜你喜欢
     * @param pageIndex 当前第几页
     * @param pageSize 当前需要请求多少条
     */
    @GET("guesslike")
    fun getGuessLike(
        @Query("createdAt") createdAt: String,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<HomeRecommendSimpleVideo>>>


    /**
     * 注册设备
     * @param device 设备唯一ID
     * @param invitCode 设备邀请码
     * @param sign 签名
     */
    @FormUrlEncoded
    @POST("device/registration")
    fun registerDevice(
        @Field("device") device: String,
        @Field("invitCode") invitCode: String?,
        @Field("sign") sign: String,
        @Field("osVersion") osVersion: String,
        @Field("deviceModel") deviceModel: String,
        @Field("ip") ip: String?,
    ): Observable<BaseResponse<Void>>

    /**
     * 获取推广信息
     */
    @GET("device/invitenumandcode")
    fun getPopularizeInfo(): Observable<BaseResponse<PopularizeInfo>>

    /**
     * 获取免广告时间
     */
    @GET("device/invitetime")
    fun getFreeAdTime(): Observable<BaseResponse<FreeAdTime>>

    /**
     * 未读消息数量
     */
    @GET("notification/unread")
    fun getUnreadMessageCount(): Observable<BaseResponse<MessageCountType>>

    /**
     * A form-encoded POST that carries vodId and type. The Void body type means the caller gets
     * only the BaseResponse wrapper, with no data.
     */
    @POST("member/follow")
    @FormUrlEncoded
    fun followVod(@Field("vodId") vodId: Int, @Field("type") type: Int): Observable<BaseResponse<Void>>
}
