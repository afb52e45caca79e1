package com.lanlatra.video.modules.community.api;

import com.lanlatra.basic.bean.BasePageBean;
import com.lanlatra.basic.bean.BaseResponse;
import com.lanlatra.basic.annotation.JsonParam;
import com.lanlatra.bean.MomentsListBean;
import com.lanlatra.httplib.retrofit.bean.FileList;
import com.lanlatra.video.modules.community.bean.ArticleCommentDetailBean;
import com.lanlatra.video.modules.community.bean.ArticleCommentListBean;
import com.lanlatra.video.modules.community.bean.ArticleDetailBean;
import com.lanlatra.video.modules.community.bean.TopicCommentListBean;
import com.lanlatra.video.modules.community.bean.TopicDetailBean;
import com.lanlatra.video.modules.community.bean.TopicListBean;
import com.lanlatra.video.modules.community.bean.UpdateImages;
import com.lanlatra.video.modules.community.bean.UpmanArticle;
import com.lanlatra.video.modules.community.bean.UpmanDetail;
import com.lanlatra.video.modules.community.bean.UpmanListResult;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommunityApi {

    /**
     * 获取博主列表
     *
     * @param pageIndex  页数
     * @param pageSize   列表数量
     */
    @GET("upmanRecommendList")
    Observable<BaseResponse<UpmanListResult>> listRecommendedUpmen(@Query("pageIndex") int pageIndex,
                                                              @Query("pageSize") int pageSize);


    /**
     * 喜欢博主作者
     *
     * @param upmanIds 博主ID
     * @param type     type
     */
    @FormUrlEncoded
    @POST("upman/like")
    Observable<BaseResponse<Void>> likeUpman(@Field("upmanIds") String upmanIds,
                                        @Field("type") int type);

    /**
     * 喜欢文章
     *
     * @param id   文章id
     * @param type type
     */
    @FormUrlEncoded
    @POST("article/like")
    Observable<BaseResponse<Void>> likeArticle(@Field("id") int id,
                                          @Field("type") int type);


    /**
     * 喜欢评论
     *
     * @param id   评论id
     * @param type type
     */
    @FormUrlEncoded
    @POST("artcomment/like")
    Observable<BaseResponse<Void>> likeArticleComment(@Field("id") int id, @Field("type") int type);

    /**
     * 喜欢圈子
     *
     * @param id   圈子id
     * @param type type
     */
    @FormUrlEncoded
    @POST("topic/like")
    Observable<BaseResponse<Void>> likeTopic(@Field("id") int id, @Field("type") int type);

    /**
     * 喜欢圈子评论
     *
     * @param id   圈子评论id
     * @param type type
     */
    @FormUrlEncoded
    @POST("topiccomment/like")
    Observable<BaseResponse<Void>> likeTopicComment(@Field("id") int id, @Field("type") int type);



    /**
     * 上传图片
     *
     * @param files 图片文件
     */
    @FormUrlEncoded
    @POST("upload")
    Observable<BaseResponse<UpdateImages>> uploadImages(@JsonParam(isArray = true)
                                                       @Field("files") FileList files,@Field("from")String from);

    /**
     * 获取博客详情
     *
     * @param id 博客Id
     */
    @GET("upman")
    Observable<BaseResponse<UpmanDetail>> getUpman(@Query("id") String id);


    /**
     * 通过ID获取文章详情
     *
     * @param id 文章ID
     */
    @GET("article")
    Observable<BaseResponse<ArticleDetailBean>> getArticle(@Query("id") int id);

    /**
     * 获取文章评论列表
     *
     * @param artId     文章ID
     * @param pageIndex 页数
     * @param pageSize  每页数量
     */
    @GET("artcommentList")
    Observable<BaseResponse<ArticleCommentListBean>> listArticleComments(@Query("artId") int artId,
                                                                    @Query("pageIndex") int pageIndex,
                                                                    @Query("pageSize") int pageSize

    );

    /**
     * 通过ID获取评论详情
     *
     * @param artId 评论ID
     */
    @GET("artcomment/{art_id}")
    Observable<BaseResponse<ArticleCommentDetailBean>> getArticleComment(@Path("art_id") int artId);


    /**
     * 创建文章评论
     *
     * @param artId   文章id
     * @param rank    评价等级
     * @param content 文字内容
     */
    @FormUrlEncoded
    @POST("artcomment")
    Observable<BaseResponse<Void>> createArticleComment(@Field("artId") int artId,
                                                   @Field("rank") int rank,
                                                   @Field("content") String content);

    /**
     * 获取分区列表
     */
    @GET("zoneList")
    Observable<BaseResponse<List<MomentsListBean>>> listZones();


    /**
     * 文章列表
     *
     * @param upmanId   博客ID
     * @param pageIndex 页数
     * @param pageSize  每页数量
     */
    @GET("articleList")
    Observable<BaseResponse<BasePageBean<UpmanArticle>>> listArticles(@Query("upmanId") String upmanId,
                                                                 @Query("pageIndex") int pageIndex,
                                                                 @Query("pageSize") int pageSize);

    /**
     * @param zoneId    分区ID
     * @param typeId    分区2级ID
     * @param pageIndex 页数
     * @param pageSize  每页数量
     */
    @GET("topicList")
    Observable<BaseResponse<BasePageBean<TopicListBean>>> listTopics(@Query("zoneId") String zoneId,
                                                                @Query("pageIndex") int pageIndex,
                                                                @Query("pageSize") int pageSize,
                                                                @Query("typeId") String typeId);


    /**
     * 通过ID获取话题
     *
     * @param id 话题ID
     */
    @GET("topic")
    Observable<BaseResponse<TopicDetailBean>> getTopic(@Query("id") int id);


    /**
     * 删除话题
     *
     * @param topicId 话题ID
     */
    @DELETE("topic/{topic_id}")
    Observable<BaseResponse<Void>> deleteTopic(@Path("topic_id") int topicId);

    /**
     * 创建话题
     *
     * @param zoneId  分区ID
     * @param title   标题
     * @param content 内容
     * @param picture 图片路径, json array
     */
    @FormUrlEncoded
    @POST("topic")
    Observable<BaseResponse<Void>> createTopic(@Field("zoneId") int zoneId,
                                          @Field("title") String title,
                                          @Field("content") String content,
                                          @Field("picture") String picture);

    /**
     * 话题评论列表
     *
     * @param topicId   话题ID
     * @param pageIndex 页数
     * @param pageSize  每页数量
     */
    @GET("topiccommentList")
    Observable<BaseResponse<BasePageBean<TopicCommentListBean>>> listTopicComments(@Query("topicId") int topicId,
                                                                              @Query("pageIndex") int pageIndex,
                                                                              @Query("pageSize") int pageSize);


    /**
     * 创建话题评论
     *
     * @param topicId 话题ID
     * @param content 内容
     */
    @FormUrlEncoded
    @POST("topiccomment")
    Observable<BaseResponse<Void>> createTopicComment(@Field("topicId") int topicId,
                                                 @Field("content") String content);


    /**
     * 删除话题评论
     *
     * @param topicCommentId 评论ID
     */
    @DELETE("topiccomment/{topic_comment_id}")
    Observable<BaseResponse<Void>> deleteTopicComment(@Path("topic_comment_id") int topicCommentId);

}
