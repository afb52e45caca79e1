/*
 * Declares the comment endpoints for Retrofit: reply lists, likes, reports, comment detail, paged
 * comment lists, posting and deleting comments and replies, a member's comment history and member
 * info. Each method maps to one HTTP request and returns an RxJava Observable of BaseResponse,
 * with Void where only the status matters. GET calls send their arguments as query or path values,
 * form-encoded POSTs send them as form fields, and the two DELETE calls put the id in the path.
 * Retrofit binds parameters by annotation name, so argument order need not follow the URL.
 */
package com.lanlatra.video.api.upman

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentMemberInfo
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentVideoBean
import com.lanlatra.video.modules.player.bean2.UserComment

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * getComment and getCommentVideo request the same comment/{commentId} path. Only the needVodInfo
 * query differs, and the body is parsed as Comment or CommentVideoBean. getCommentPage is the only
 * path that begins with a slash, so Retrofit resolves it from the host root instead of appending
 * it to the base URL's path. Its arguments run appId, videoId, page, sort, while the URL puts sort
 * before page.
 */
interface CommentApi {

    /**
     * 评论回复列表
     * @param commentId 评论id
     * @param sort 评论回复的排序
     */
    @GET("commentreplyList")
    fun getReplyList(
        @Query("commentId") commentId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("sort") sort: Int
    ): Observable<BaseResponse<BasePageBean<CommentReply>>>

    /**
     * 对评论回复点赞
     * @param replyId 评论回复id
     */
    @FormUrlEncoded
    @POST("commentReply/like")
    fun likeReply(
        @Field("replyId") replyId: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<Void>>

    /**
     * 删除评论回复
     */
    @DELETE("commentReply/{id}")
    fun deleteReply(@Path("id") id: Int): Observable<BaseResponse<Void>>

    /**
     * 举报评论
     */
    @FormUrlEncoded
    @POST("report")
    fun reportComment(
        @Field("id") id: Int,
        @Field("type") type: Int,
        @Field("typeCode") typeCode: Int
    ): Observable<BaseResponse<Void>>

    /**
     * 获取评论详情
     * @param commentId 评论id
     */
    @GET("comment/{commentId}")
    fun getComment(
        @Path("commentId") commentId: Int
    ): Observable<BaseResponse<Comment>>

    /**
     * 获取评论对应的视频
     */
    @GET("comment/{commentId}")
    fun getCommentVideo(
        @Path("commentId") commentId: Int,
        @Query("needVodInfo") needVodInfo: Int
    ): Observable<BaseResponse<CommentVideoBean>>

    /**
     * 获取更多评论
     */
    @GET("/comment/{appid}/{videoId}/{sort}/{page}.json")
    fun getCommentPage(
        @Path("appid") appId: String, @Path("videoId") videoId: Int, @Path("page") page: Int,
        @Path("sort") sort: String
    ): Observable<BaseResponse<BasePageBean<Comment>>>

    /**
     * 给评论添加评论回复
     * @param commentId 评论id
     * @param replyId 回复id
     */
    @FormUrlEncoded
    @POST("commentReply")
    fun postReply(
        @Field("commentId") commentId: Int,
        @Field("replyId") replyId: Int,
        @Field("content") content: String
    ): Observable<BaseResponse<Void>>

    /**
     * 用户评论记录
     */
    @GET("commentList")
    fun getUserComments(
        @Query("memberId") memberId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<UserComment>>>

    /**
     * 对评论点赞
     */
    @FormUrlEncoded
    @POST("comment/like")
    fun likeComment(
        @Field("id") id: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<Void>>

    /**
     * 删除评论
     */
    @DELETE("comment/{id}")
    fun deleteComment(@Path("id") id: Int): Observable<BaseResponse<Void>>

    /**
     * 发评论
     * @param videoId 视频id
     * @param rank 分数获取
     * @param content 内容
     */
    @FormUrlEncoded
    @POST("comment")
    fun postComment(
        @Field("videoId") videoId: Int,
        @Field("rank") rank: Int,
        @Field("content") content: String
    ): Observable<BaseResponse<Void>>

    /**
     * 获取评论用户信息
     */
    @GET("memberInfo")
    fun getMemberInfo(
        @Query("memberId") memberId: Int
    ): Observable<BaseResponse<CommentMemberInfo>>
}
