/*
 * Declares the Retrofit endpoints for search: rankings, hot and recommended searches, paged
 * keyword search, a total video count and category types. Each method returns an RxJava 3
 * Observable of a BaseResponse wrapper, so the Retrofit instance that builds it needs an RxJava 3
 * call adapter. With the standard adapter, a request goes out only when the Observable is
 * subscribed.
 */
package com.lanlatra.video.api.search;

import com.lanlatra.basic.bean.BasePageBean;
import com.lanlatra.basic.bean.BaseResponse;
import com.lanlatra.bean2.ClassType;
import com.lanlatra.bean2.SearchRecommend;
import com.lanlatra.video.modules.search.bean.Count;
import com.lanlatra.video.modules.search.bean.NewVideoBean;
import com.lanlatra.video.modules.search.bean.SearchBean;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SearchApi {
    /**
     * 获取排行榜
     *
     * @param appid  appid
     * @param typeId 栏目ID
     * @param sort   排序
     * @param page   页数
     */
    @GET("{appid}/rank/{typeId}/{sort}/{page}.json")
    Observable<BaseResponse<BasePageBean<NewVideoBean>>> getRank(@Path("appid") String appid,
                                                            @Path("typeId") int typeId,
                                                            @Path("sort") String sort,
                                                            @Path("page") int page);


    /**
     * 获取热搜排行
     *
     * @param appId appId
     */
    @GET("search/{appId}/hot.json")
    Observable<BaseResponse<BasePageBean<NewVideoBean>>> getHotSearch(@Path("appId") String appId);


    /**
     * 首页 搜索 分页
     *
     * @param pageIndex 页数
     * @param typeId    栏目ID
     */
    @GET("index/search")
    Observable<BaseResponse<BasePageBean<SearchBean>>> searchIndex(@Query("pageIndex") int pageIndex,
                                                              @Query("typeId") Integer typeId,
                                                              @Query("wd") String keyword,
                                                              @Query("limit") int limit,
                                                              @Query("type") int type);

    /**
     * 获取推荐搜索
     *
     * @param appId appId
     */
    @GET("search/{appId}/reco.json")
    Observable<BaseResponse<BasePageBean<SearchRecommend>>> getRecommend(@Path("appId") String appId);


    /**
     * Takes no arguments, and the count arrives as a single Count object rather than a paged list.
     */
    @GET("findvideo/count")
    Observable<BaseResponse<Count>> getVideoCount();


    /**
     * The from argument becomes the from query parameter, and the result is a plain list with no
     * page wrapper.
     */
    @GET("index/type")
    Observable<BaseResponse<List<ClassType>>> getClassTypes(@Query("from") String from);

}
