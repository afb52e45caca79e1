package com.lanlatra.video.modules.index.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.bean2.InviteRecordBean
import com.lanlatra.video.modules.index.bean2.InviteRuleBean
import com.lanlatra.video.modules.index.bean2.ScoreAwardBean
import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 邀请分页
 */
interface InviteApi {

    /**
     * 拿邀请记录
     * @param device 设备id
     * @param pageIndex 当前第几页
     * @param pageSize 当前请求多少条
     */
    @GET("device/invitelist")
    fun getInviteRecords(
        @Query("device") device: String,
        @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<InviteRecordBean>>>

    /**
     * 拿邀请规则
     */
    @GET("device/rule")
    fun getInviteRule(): Observable<BaseResponse<InviteRuleBean>>


    /**
     * 获取积分奖励 promotion/score_award.json
     */
    @GET("promotion/score_award.json")
    fun getScoreAwards(): Observable<BaseResponse<BasePageBean<ScoreAwardBean>>>

}
