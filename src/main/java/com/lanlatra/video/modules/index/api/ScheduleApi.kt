package com.lanlatra.video.modules.index.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.bean2.ScheduleVideo
import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * All four query values are non-null, so every request carries day, typeId and both paging values.
 * day is sent as its exact text.
 */
interface ScheduleApi {

    /**
     * 拿排期
     * @param day 星期
     * @param typeId 影视分类 分类ID
     * @param pageIndex 当前页码
     * @param pageSize 当前请求多少条
     */
    @GET("video/schedule")
    fun getSchedule(
        @Query("day") day: String, @Query("typeId") typeId: Int,
        @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<ScheduleVideo>>>
}
