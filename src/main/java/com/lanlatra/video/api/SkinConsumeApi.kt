package com.lanlatra.video.api

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.common.bean.SkinTypesBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 皮肤商城相关接口
 *
 * 包含：消费积分获取皮肤
 */
interface SkinConsumeApi {

    /** 消耗积分购买皮肤 */
    @FormUrlEncoded
    @POST("member/consume/score")
    fun consumeScoreForSkin(@Field("type") type: Int): Observable<BaseResponse<SkinTypesBean>>
}
