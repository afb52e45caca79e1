/*
 * Declares the Retrofit endpoints behind member pages and social actions: profile and page data,
 * follow and fan lists, comments and replies with their likes, bullet chat likes and reports,
 * content reports, feedback and video search. List calls take pageIndex and pageSize and return a
 * BasePageBean of the item type. Action calls return BaseResponse<Void> and carry their data as
 * form fields. Like, follow and report calls pass an Int type code beside the target id.
 */
package com.lanlatra.video.api.user

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.annotation.JsonParam
import com.lanlatra.video.modules.user.bean.FocusFansListBean
import com.lanlatra.video.modules.user.bean.FocusFansStatusBean
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.modules.user.bean.PersonalPageTopBean
import com.lanlatra.video.modules.user.bean.UserCommentDetailBean
import com.lanlatra.video.modules.user.bean.UserReplyCommentDetailBean
import java.io.File
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {
    @FormUrlEncoded
    @POST("report")
    fun reportContent(@Field("id") id: Int, @Field("type") type: Int, @Field("typeCode") typeCode: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    /**
     * The reply id is substituted into the path, and no body is sent.
     */
    @DELETE("commentReply/{id}")
    fun deleteReply(@Path(value = "id") id: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    @FormUrlEncoded
    @POST("bulletchat/like")
    fun likeBulletChat(@Field("id") id: Int, @Field("type") type: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    @GET("member/focusfansstatus")
    fun getFocusFansStatus(@Query("memberId") memberId: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<FocusFansStatusBean>>

    /**
     * Replies for one comment are paged; the items are UserReplyCommentDetailBean, the type
     * ReplyCommentAdapter binds.
     */
    @GET("commentreplyList")
    fun getReplyList(@Query("commentId") commentId: Int, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<UserReplyCommentDetailBean>>>

    @GET("member/likePage")
    fun getLikePage(@Query("memberId") memberId: Int, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<LikeVideoBean>>>

    @FormUrlEncoded
    @POST("commentReply/like")
    fun likeReply(@Field("replyId") replyId: Int, @Field("type") type: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    /**
     * content is nullable, and when it is null Retrofit omits the field from the form body.
     */
    @FormUrlEncoded
    @POST("bulletchat/report")
    fun reportBulletChat(@Field("id") id: Int, @Field("type") type: Int, @Field("content") content: String?): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    @FormUrlEncoded
    @PUT("member/page")
    fun updatePageSettings(
            @Field("showInteraction") showInteraction: Int,
            @Field("showFollowVideo") showFollowFilm: Int,
            @Field("showCollectVideo") showCollectVideo: Int,
            @Field("showMemberFilm") showMemberFilm: Int
    ): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    @GET("member/collectPage")
    fun getCollectPage(@Query("memberId") memberId: Int, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<LikeVideoBean>>>

    /**
     * memberId may be null, in which case Retrofit leaves it out of the form body; image is a
     * nullable File marked with JsonParam as well as Field.
     */
    @FormUrlEncoded
    @POST("addfeedback")
    fun submitFeedback(
                       @Field("appVersion") appVersion: String,
                       @Field("device") device: String,
                       @Field("deviceModel") deviceModel: String,
                       @Field("sysVersion") sysVersion: String,
                       @Field("memberId") memberId: Int?,
                       @Field("content") content: String,
                       @Field("mobile") mobile: String,
                       @JsonParam @Field("image") image: File?): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    /**
     * deleteComment and getComment share the comment/{id} path and differ only by HTTP method.
     */
    @DELETE("comment/{id}")
    fun deleteComment(@Path(value = "id") id: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "member/interactionbulletchat", hasBody = true)
    fun deleteInteractionBulletChat(@Field("id") id: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    @FormUrlEncoded
    @PUT("member/follow")
    fun updateFollow(@Field("ids") ids: String): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    @FormUrlEncoded
    @POST("comment/like")
    fun likeComment(@Field("id") id: Int, @Field("type") type: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    @GET("member/page")
    fun getMemberPage(@Query("memberId") memberId: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<MemberPageBean>>

    /**
     * Same path and fields as MessageApi.focusFans; this copy types the result as
     * BaseResponse<Void>.
     */
    @FormUrlEncoded
    @POST("member/focusfans")
    fun focusFans(@Field("memberId") memberId: Int, @Field("type") type: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<Void>>

    @GET("comment/{id}")
    fun getComment(@Path(value = "id") id: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<UserCommentDetailBean>>

    @GET("memberInfo")
    fun getMemberInfo(@Query("memberId") memberId: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<User>>

    @GET("member/focusfanslist")
    fun getFocusFansList(@Query("memberId") memberId: Int, @Query("type") type: Int, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<FocusFansListBean>>>

    @GET("member/interactionlist")
    fun getInteractionList(@Query("memberId") memberId: Int, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<InteractionListBean>>>

    /**
     * Retrofit drops a null typeId from the query string, while wd is always sent even when empty;
     * the page size goes under the name limit rather than pageSize.
     */
    @GET("index/search")
    fun searchVideos(
        @Query("pageIndex") pageIndex: Int,
        @Query("typeId") typeId: Int?,
        @Query("wd") wd: String,
        @Query("limit") limit: Int,
        @Query("type") type: Int
    ): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<LikeVideoBean>>>

    /**
     * Unlike the other paged lists here, this one takes no memberId, and its items are
     * PersonalPageTopBean, the type that PersonalPageTopAdapter binds.
     */
    @GET("member/receiveLikelist")
    fun getReceiveLikeList(@Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<PersonalPageTopBean>>>
}
