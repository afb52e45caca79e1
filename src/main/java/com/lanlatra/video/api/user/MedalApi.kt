/*
 * Declares two Retrofit endpoints for medals: a form POST that sets a member's medal by id, level
 * and type, and a GET that returns a member's medal list as a page bean.
 */
package com.lanlatra.video.api.user

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.user.bean.MedalListBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MedalApi {

    @FormUrlEncoded
    @POST("member/setMedal")
    fun setMedal(
        @Field("memberId") memberId: Int,
        @Field("medalId") medalId: Int,
        @Field("level") level: Int,
        @Field("type") type: Int
    ): io.reactivex.rxjava3.core.Observable<BaseResponse<Void?>>


    @GET("medallist")
    fun getMedalList(@Query("memberId") memberId: Int): io.reactivex.rxjava3.core.Observable<BaseResponse<BasePageBean<MedalListBean>>>
}
