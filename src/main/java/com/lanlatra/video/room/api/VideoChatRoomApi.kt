/*
 * Declares the Retrofit endpoints for video chat rooms (create, delete, random join, privacy,
 * registration, join, hall list), plus theater pages and video search. Each one returns an RxJava
 * Observable of a BaseResponse envelope. The form-encoded methods send their arguments as body
 * fields, while the GET methods put theirs in the path or the query string.
 */
package com.lanlatra.video.room.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.modules.room.bean.PlayerRoomHallBean
import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.RoomId
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each call returns the response wrapped in Observable.
 */
interface VideoChatRoomApi {

    /**
     * Sends vodId as a form field, and the created room comes back in the response body.
     */
    @POST("videochatroom")
    @FormUrlEncoded
    fun createRoom(@Field("vodId") vodId: Int): Observable<BaseResponse<VideoChatRoomBean>>

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "videochatroom", hasBody = true)
    fun deleteRoom(@Field("roomId") roomId: String): Observable<BaseResponse<Void>>


    @POST("videochatroom/randomjoin")
    fun randomJoinRoom(): Observable<BaseResponse<RoomId>>

    /**
     * status and code are sent as form fields alongside roomId.
     */
    @PUT("videochatroom/private")
    @FormUrlEncoded
    fun updatePrivateStatus(@Field("roomId") roomId: String, @Field("status") status: Int, @Field("code") code: String): Observable<BaseResponse<Void>>

    @POST("videochatroom/register")
    fun registerRongCloud(): Observable<BaseResponse<RongCloudBean>>

    @FormUrlEncoded
    @POST("videochatroom/join")
    fun joinRoom(@Field("roomId") roomId: String, @Field("code") code: String, @Field("jumpCheckPrivate") jumpCheckPrivate: Int?): Observable<BaseResponse<InviteVideoChatRoomBean>>

    /**
     * 获取大厅列表
     */
    @GET("videochatroom/list")
    fun getRoomList(): Observable<BaseResponse<BasePageBean<PlayerRoomHallBean>>>


    /**
     * 影院快选数据
     *
     * @param page 选定类型
     */
    @GET("theater/{page}.json")
    fun getTheaterPage(@Path("page") page: Int): Observable<BaseResponse<BasePageBean<PlayerRoomVideoBean>>>



    /**
     * 首页搜索
     *
     * @param pageIndex 页码
     * @param typeId    搜索id分类
     * @param wd        搜索关键字
     * @param limit     每页限制条目数量
     */
    @GET("index/search")
    fun searchVideos(
            @Query("pageIndex") pageIndex: Int,
            @Query("typeId") typeId: Int?,
            @Query("wd") keyword: String,
            @Query("limit") limit: Int,
            @Query("type") type: Int
    ): Observable<BaseResponse<BasePageBean<PlayerRoomVideoBean>>>

}
