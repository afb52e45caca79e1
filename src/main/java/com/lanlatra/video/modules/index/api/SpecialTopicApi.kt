/*
 * Declares endpoints for special topics. The topic's videos are paged by putting the topic id and
 * page number in the path. A form-encoded PUT with ids and a type changes the collection state. A
 * query by id checks whether a topic is collected, and the result comes back as VideoSpecialColl.
 */
package com.lanlatra.video.modules.index.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.SimpleVideo
import com.lanlatra.bean2.VideoSpecialColl
import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * collectSpecialTopic takes ids as a string, while the other two methods take a single Int id. Its
 * Void? body type means no payload is expected.
 */
interface SpecialTopicApi {

    /**
     * 获取专题分页
     * @param id 专题ID
     * @param page 分页
     */
    @GET("special_topic/{id}/{page}.json")
    fun getSpecialTopicVideos(
        @Path("id") id: Int,
        @Path("page") page: Int
    ): Observable<BaseResponse<BasePageBean<SimpleVideo>>>

    /**
     * 专题
     */
    @FormUrlEncoded
    @PUT("specialtopic/collection")
    fun collectSpecialTopic(
        @Field("ids") ids: String,
        @Field("type") type: Int
    ): Observable<BaseResponse<Void?>>

    /**
     * 专题是否为收藏
     */
    @GET("specialtopic/iscollection")
    fun isSpecialTopicCollected(@Query("id") id: Int): Observable<BaseResponse<VideoSpecialColl>>

}
