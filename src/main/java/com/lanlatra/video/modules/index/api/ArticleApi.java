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
     * Form-encoded POST, so id and type are sent as form fields rather than query parameters.
     */
    @POST("article/like")
    @FormUrlEncoded
    g.a.a.b.g_2<BaseResponse<Void>> likeArticle(@Field("id") int id, @Field("type") int type);
    /**
     * Paged list; pageIndex and pageSize go in the query string.
     */
    @GET("article/dynamic")
    g.a.a.b.g_2<BaseResponse<BasePageBean<DynamicListBean.ListBean>>> getDynamicList(@Query("pageIndex") int page, @Query("pageSize") int pageSize);

    /**
     * 朋友圈
     */
    @GET("zoneList")
    g.a.a.b.g_2<BaseResponse<List<MomentsListBean>>> getMomentsList();
}
