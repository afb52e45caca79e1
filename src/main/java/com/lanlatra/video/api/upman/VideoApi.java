/*
 * Declares Retrofit calls around a single video: following, liking, watch history, view counts,
 * detail, download permission, score spending and related recommendations. Many are keyed by an
 * int vodId sent as a query or form field, while detail, views, top info and deletes put a String
 * ID into the URL path. POST calls send form-encoded fields, and each call returns an Observable
 * of BaseResponse.
 */
package com.lanlatra.video.api.upman;

import com.lanlatra.basic.bean.BaseResponse;
import com.lanlatra.bean2.SimpleVideo;
import com.lanlatra.bean2.VideoDetail;
import com.lanlatra.bean2.VideoHistory;
import com.lanlatra.bean2.VideoLike;
import com.lanlatra.bean2.VideoTopResult;
import com.lanlatra.bean2.VideoWatchInfo;
import com.lanlatra.video.modules.player.bean2.CanDownload;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getMoreRecommend's path starts with a slash, so Retrofit resolves it from the host root and
 * drops any path segment of the base URL. Every other endpoint here resolves relative to the base
 * URL.
 */
public interface VideoApi {

    /**
     * 关注影视
     *
     * @param vodId 影视ID
     * @param type 类型
     */
    @FormUrlEncoded
    @POST("member/follow")
    Observable<BaseResponse<Void>> followVod(@Field("vodId") int vodId, @Field("type") int type);


    /**
     * 消费积分
     *
     * @param type 类型
     * @param handleId 处理ID
     */
    @FormUrlEncoded
    @POST("member/consume/score")
    Observable<BaseResponse<Void>> consumeScore(@Field("type") int type, @Field("handleId") int handleId);
    /**
     * 删除
     *
     * @param ids 记录ID
     */
    @DELETE("videoLikeDelete/{ids}")
    Observable<BaseResponse<Void>> deleteVideoLike(@Path("ids") String ids);

    /**
     * Sends vodId, playLine, serial and duration as form fields. Duration is a long, so values
     * beyond the int range can still be sent.
     */
    @FormUrlEncoded
    @POST("hisotryAdd")
    Observable<BaseResponse<Void>> addHistory(@Field("vodId") int vodId, @Field("playLine") int playLine,
                                       @Field("serial") int serial, @Field("duration") long duration);

    /**
     * @param vodId vodId
     */
    @GET("videoLikeDetail")
    Observable<BaseResponse<VideoLike>> getVideoLike(@Query("vodId") int vodId);


    /**
     * Reads back the history stored for one vodId as a VideoHistory body.
     */
    @GET("hisotryDetail")
    Observable<BaseResponse<VideoHistory>> getHistory(@Query("vodId") int vodId);
    

    /**
     * 收藏影视
     *
     * @param id id
     * @param type 操作类型
     */
    @FormUrlEncoded
    @POST("video/like")
    Observable<BaseResponse<Void>> likeVideo(@Field("id") int id, @Field("type") int type);


    /**
     * 检查该影视是否资源授权
     *
     * @param vodId 影视ID
     */
    @GET("videodownload")
    Observable<BaseResponse<CanDownload>> getCanDownload(@Query("vodId") int vodId);


    /**
     * id is substituted into the path, while the Java parameter statusId is sent under the query
     * name from. Only the response wrapper comes back.
     */
    @PUT("videoviews/{id}")
    Observable<BaseResponse<Void>> updateViews(@Path("id") String id, @Query("from") String statusId);


    /**
     * The String videoId is URL-encoded into the path just before the .json suffix.
     */
    @GET("video/detail/{videoId}.json")
    Observable<BaseResponse<VideoDetail>> getVideoDetail(@Path("videoId") String videoId);
    
    /**
     * Takes the same four form fields as addHistory, but returns a VideoLike body instead of Void.
     */
    @FormUrlEncoded
    @POST("videoLikeAdd")
    Observable<BaseResponse<VideoLike>> addVideoLike(@Field("vodId") int vodId,@Field("playLine") int playLine,
                                              @Field("serial") int serial,@Field("duration") long duration);

    /**
     * 获取top信息
     * @param id id
     */
    @GET("videolike/{id}")
    Observable<BaseResponse<VideoTopResult>> getVideoTopResult(@Path("id") String id);
    
    /**
     * 更多推荐
     *
     * @param typeId 类型ID
     * @param vodId id
     * @param size 个数
     */
    @GET("/{appid}/video/morereco/{typeId}_{vodId}_{size}.json")
    Observable<BaseResponse<List<SimpleVideo>>> getMoreRecommend(@Path("appid") String appid,
            @Path("typeId") int typeId,
            @Path("vodId") int vodId,
            @Path("size") int size);


    /**
     * 关注查询
     *
     * @param vodId 影视ID
     */
    @GET("member/follow")
    Observable<BaseResponse<VideoWatchInfo>> getWatchInfo(@Query("vodId") int vodId);

}
