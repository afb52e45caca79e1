/*
 * Declares endpoints to count unread notifications, page through notifications, mark them read,
 * and delete them. Marking read works either by type, through a form-encoded PUT, or by an ids
 * string, through a form-encoded POST. Paging passes pageIndex and pageSize as query parameters.
 * Responses typed Void carry only the BaseResponse wrapper.
 */
package com.lanlatra.video.modules.index.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.index.bean2.Message
import io.reactivex.rxjava3.core.Observable

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 消息分页
 */
interface NotificationApi {

    /**
     * 拿未读的消息内容
     */
    @GET("notification/unread")
    fun getUnreadCount(): Observable<BaseResponse<MessageCountType>>

    /**
     * 全部标记为已读
     * @param types 消息类型
     */
    @PUT("notification/multiRead")
    @FormUrlEncoded
    fun markNotificationsRead(@Field("types") types: Int): Observable<BaseResponse<Void>>

    /**
     * 消息标记已读
     * @param ids 消息ids
     */
    @POST("notificationmultiread")
    @FormUrlEncoded
    fun markNotificationsReadByIds(@Field("ids") ids: String): Observable<BaseResponse<Void>>

    /**
     * 消息分页数据
     * @param pageIndex 当前页码
     * @param pageSize 每页请求多少条
     */
    @GET("notificationindex")
    fun getNotifications(
        @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<Message>>>

    /**
     * Here ids fills a single path segment, while markNotificationsReadByIds sends ids as a form
     * field. Retrofit percent-encodes any "/" in the value, so several ids cannot turn into extra
     * segments.
     */
    @DELETE("notificationmultidelete/{ids}")
    fun deleteNotifications(@Path("ids") ids: String): Observable<BaseResponse<Void>>

}
