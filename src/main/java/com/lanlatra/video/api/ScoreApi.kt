/*
 * Declares score-related endpoints for Retrofit. Each abstract method maps to one relative path
 * and returns an RxJava Observable of BaseResponse, sending its arguments as query parameters on
 * GETs or as form fields on POSTs. Every POST except setNotification is form-encoded, and
 * setNotification sends no body fields. signIn, claimTaskAward and exchangeScoreMall each add a
 * version and a sign field next to their own arguments; the caller computes both. The companion
 * object is plain code beside these calls and keeps one integer in Prefs under a fixed key.
 */
package com.lanlatra.video.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.video.modules.common.bean.ConsumeBean
import com.lanlatra.video.modules.common.bean.DailyTaskConfigBean
import com.lanlatra.video.modules.common.bean.DailyTaskStatusBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.modules.common.bean.ScoreDetailBean
import com.lanlatra.video.modules.common.bean.ScoreMallBean
import com.lanlatra.video.modules.common.bean.ScoreMallResultBean
import com.lanlatra.video.modules.common.bean.daily.bean.base.bean.BaseStatusBean
import com.lanlatra.video.modules.common.bean.daily.bean.inner.bean.DailyTaskBeanInner
import com.lanlatra.video.modules.common.bean.pendant.bean.PendantMainBean

import io.reactivex.rxjava3.core.Observable


import core.store.Prefs

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 我的-积分相关 API 接口
 *
 * 包含：签到、任务、积分商城、挂件、消费积分等
 */
interface ScoreApi {

    /** 获取签到数据 */
    @GET("signininfo")
    fun getSigninInfo(): Observable<BaseResponse<DailyTaskStatusBean>>

    /** 签到 */
    @FormUrlEncoded
    @POST("signin")
    fun signIn(
        @Field("version") version: Int,
        @Field("sign") sign: String
    ): Observable<BaseResponse<DailyTaskStatusBean>>

    /** 获取签到配置 */
    @GET("signinconfig")
    fun getSigninConfig(): Observable<BaseResponse<DailyTaskConfigBean>>

    /** 获取每日任务配置 */
    @GET("task/config")
    fun getTaskConfig(): Observable<BaseResponse<List<DailyTaskBeanInner>>>

    /** 获取每日任务状态 */
    @GET("task/status")
    fun getTaskStatus(): Observable<BaseResponse<List<DailyTaskBeanInner>>>

    /** 领取任务奖励 */
    @FormUrlEncoded
    @POST("task/award")
    fun claimTaskAward(
        @Field("taskId") taskId: Int,
        @Field("version") version: Int,
        @Field("sign") sign: String
    ): Observable<BaseResponse<BaseStatusBean>>

    /** 获取会员页面信息 */
    @GET("member/page")
    fun getMemberPage(@Query("memberId") memberId: Int): Observable<BaseResponse<MemberPageBean>>

    /** 获取挂件列表 */
    @GET("pendant/list")
    fun getPendantList(): Observable<BaseResponse<PendantMainBean>>

    /** 挂上挂件 */
    @FormUrlEncoded
    @POST("pendant/hang")
    fun hangPendant(@Field("pendantId") pendantId: Int): Observable<BaseResponse<PendantMainBean>>

    /** 积分记录列表（积分明细） */
    @GET("secoreloglist")
    fun getScoreDetailList(
        @Query("ptype") ptype: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<ScoreDetailBean>>>

    /** 消费积分 */
    @FormUrlEncoded
    @POST("member/consume/score")
    fun consumeScore(
        @Field("handleId") handleId: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<ConsumeBean>>

    /** 设置通知开关 */
    @POST("member/setNotification")
    fun setNotification(): Observable<BaseResponse<BaseStatusBean>>

    /** 积分商城列表 */
    @GET("score/mall.json")
    fun getScoreMall(): Observable<BaseResponse<BasePageBean<ScoreMallBean>>>

    /** 积分商城兑换 */
    @FormUrlEncoded
    @POST("mall/consume/score")
    fun exchangeScoreMall(
        @Field("pid") pid: Int,
        @Field("version") version: Int,
        @Field("sign") sign: String
    ): Observable<BaseResponse<ScoreMallResultBean>>

    /**
     * Not a Retrofit call. It keeps the award version in Prefs and is reachable as
     * ScoreApi.setAwardVersion without an API instance.
     */
    companion object AwardConfig {
        // Writes straight to Prefs under the literal key awardGet.version, the same literal
        // getAwardVersion reads, so changing one key without the other makes the getter stop
        // seeing stored values. Each call overwrites the previous value.
        fun setAwardVersion(value: Int) {
            Prefs.put("awardGet.version", value)
        }

        // Reads Prefs on every call and keeps no cached copy, so it returns whatever was last
        // stored under that key.
        fun getAwardVersion(): Int {
            // The result when nothing has been stored yet is decided by Prefs.getInt, not here.
            return Prefs.getInt("awardGet.version")
        }
    }

    /**
     * Declared after the companion object but still an abstract interface member, so Retrofit
     * serves it like the other calls: a GET to device/invitetime with no parameters, parsed as
     * FreeAdTime.
     */
    @GET("device/invitetime")
    fun getInviteTime(): Observable<BaseResponse<FreeAdTime>>
}
