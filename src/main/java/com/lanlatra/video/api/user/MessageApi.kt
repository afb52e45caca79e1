/*
 * Declares Retrofit endpoints for notifications and message settings: paged lists, unread counts,
 * detail lookups, marking messages read and deleting them. Marking read and deleting each come in
 * two forms on different paths, one scoped by a types code and one by an ids string. The
 * do-not-disturb settings are read with GET and written with PUT on the same member/disturb path.
 */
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
    @GET("notification/commentLikeList")
    fun getCommentLikeList(@Query("types") types: Int, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<MessageCenterBean?>>>

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "notification/multiDelete", hasBody = true)
    fun deleteMessages(@Field("types") types: Int, @Field("ids") ids: String): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @GET("notification/unread")
    fun getUnreadCount(): io.reactivex.rxjava3.core.Observable<BaseResponse<MessageCountType>>

    @FormUrlEncoded
    @PUT("notification/multiRead")
    fun markAllRead(@Field("types") types: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @GET("notificationdetail")
    fun getMessageDetail(@Query("id") id: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<MessageDetail?>>

    /**
     * Same path and fields as UserApi.focusFans, but typed BaseResponse<Void?> here.
     */
    @FormUrlEncoded
    @POST("member/focusfans")
    fun focusFans(@Field("memberId") memberId: Int, @Field("type") type: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @FormUrlEncoded
    @POST("notificationmultiread")
    fun markMessagesRead(@Field("ids") ids: String): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    @GET("member/disturb")
    fun getDisturbSettings(): io.reactivex.rxjava3.core.Observable<BaseResponse<MessageSettingBean?>>

    @GET("notificationindex")
    fun getMessages(@Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<Message?>>>

    /**
     * Unlike deleteMessages, the ids go into the URL path rather than a form body, so they are
     * percent-encoded as one segment.
     */
    @DELETE("notificationmultidelete/{ids}")
    fun deleteMessage(@Path(value = "ids") id: String): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>

    /**
     * Each flag is sent as an Int form field, and all five are always sent together, so a caller
     * changing one must pass the current values of the others.
     */
    @FormUrlEncoded
    @PUT("member/disturb")
    fun updateDisturbSettings(
            @Field("like") like: Int,
            @Field("comment") comment: Int,
            @Field("follow") follow: Int,
            @Field("fans") fans: Int,
            @Field("bulletChat") bulletChat: Int
    ): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>
}
