package com.lanlatra.video.api.user

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.user.bean.Message
import com.lanlatra.video.modules.user.bean.MessageCenterBean
import com.lanlatra.video.modules.user.bean.MessageDetail
import com.lanlatra.video.modules.user.bean.MessageSettingBean
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageApi {
    /**
     * types goes in the query string here, while deleteMessages and markAllRead send it as a form
     * field.
     */
    @GET("notification/commentLikeList")
    fun getCommentLikeList(@Query("types") types: Int, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): g.a.a.b.g<BaseResponse<BasePageBean<MessageCenterBean?>>>

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "notification/multiDelete", hasBody = true)
    fun deleteMessages(@Field("types") types: Int, @Field("ids") ids: String): g.a.a.b.g<BaseResponse<Void?>>

    @GET("notification/unread")
    fun getUnreadCount(): g.a.a.b.g<BaseResponse<MessageCountType>>

    /**
     * Marks read by type with PUT; markMessagesRead marks by ids with POST.
     */
    @FormUrlEncoded
    @PUT("notification/multiRead")
    fun markAllRead(@Field("types") types: Int): g.a.a.b.g<BaseResponse<Void?>>

    @GET("notificationdetail")
    fun getMessageDetail(@Query("id") id: Int): g.a.a.b.g<BaseResponse<MessageDetail?>>

    /**
     * Same path and fields as UserApi.focusFans.
     */
    @FormUrlEncoded
    @POST("member/focusfans")
    fun focusFans(@Field("memberId") memberId: Int, @Field("type") type: Int): g.a.a.b.g<BaseResponse<Void?>>

    @FormUrlEncoded
    @POST("notificationmultiread")
    fun markMessagesRead(@Field("ids") ids: String): g.a.a.b.g<BaseResponse<Void?>>

    @GET("member/disturb")
    fun getDisturbSettings(): g.a.a.b.g<BaseResponse<MessageSettingBean?>>

    @GET("notificationindex")
    fun getMessages(@Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): g.a.a.b.g<BaseResponse<BasePageBean<Message?>>>

    /**
     * The ids string is placed in the path and URL-encoded by Retrofit.
     */
    @DELETE("notificationmultidelete/{ids}")
    fun deleteMessage(@Path(value = "ids") id: String): g.a.a.b.g<BaseResponse<Void?>>

    /**
     * Every setting is sent as its own Int form field in one PUT.
     */
    @FormUrlEncoded
    @PUT("member/disturb")
    fun updateDisturbSettings(
            @Field("like") like: Int,
            @Field("comment") comment: Int,
            @Field("follow") follow: Int,
            @Field("fans") fans: Int,
            @Field("bulletChat") bulletChat: Int
    ): g.a.a.b.g<BaseResponse<Void?>>
}
