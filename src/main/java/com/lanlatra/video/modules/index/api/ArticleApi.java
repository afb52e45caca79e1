/*
 * Declares Retrofit endpoints for liking an article, paging the dynamic feed and fetching the
 * moments list, each delivered as an RxJava Observable of a BaseResponse.
 */
package com.lanlatra.video.modules.index.api;

import com.lanlatra.basic.bean.BasePageBean;
import com.lanlatra.basic.bean.BaseResponse;
import com.lanlatra.bean.MomentsListBean;
import com.lanlatra.video.modules.index.bean.DynamicListBean;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ArticleApi {
    /**
     * Sends id and type as a form-encoded POST body; the Void type means the response carries no
     * typed data.
     */
    @POST("article/like")
    @FormUrlEncoded
    io.reactivex.rxjava3.core.Observable<BaseResponse<Void>> likeArticle(@Field("id") int id, @Field("type") int type);
    /**
     * Page index and size go out as query parameters, and the result is a single BasePageBean page
     * of ListBean items.
     */
    @GET("article/dynamic")
    io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<DynamicListBean.ListBean>>> getDynamicList(@Query("pageIndex") int page, @Query("pageSize") int pageSize);

    /**
     * 朋友圈
     */
    @GET("zoneList")
    io.reactivex.rxjava3.core.Observable<BaseResponse<List<MomentsListBean>>> getMomentsList();
}
