/*
 * Declares two Retrofit GET calls for an uploader, both keyed by an int ID: a paged list of their
 * videos and their profile detail.
 */
package com.lanlatra.video.api.upman;

import com.lanlatra.basic.bean.BasePageBean;
import com.lanlatra.basic.bean.BaseResponse;
import com.lanlatra.bean2.SimpleVideo;
import com.lanlatra.video.modules.community.bean.UpmanDetail;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpmanApi {

    /**
     * Every argument is a primitive int, so all five query parameters are always sent. sortType
     * and sort travel as separate parameters, and results come wrapped in BasePageBean.
     */
    @GET("videoupman")
    Observable<BaseResponse<BasePageBean<SimpleVideo>>> listUpmanVideos(@Query("upmanId") int upmanId,
                                                                   @Query("pageIndex") int pageIndex,
                                                                   @Query("pageSize") int pageSize,
                                                                   @Query("sortType") int sortType,
                                                                   @Query("sort") int sort);
    /**
     * 获取博主详情
     */
    @GET("upman")
    Observable<BaseResponse<UpmanDetail>> getUpmanDetail(@Query("id") int id);

}
