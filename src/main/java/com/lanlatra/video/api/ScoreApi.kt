package com.lanlatra.video.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.video.modules.common.bean.ConsumeBean
import com.lanlatra.video.modules.common.bean.DailyTaskConfigBean
import com.lanlatra.video.modules.common.bean.DailyTaskStatusBean
import com.lanlatra.video.modules.common.bean.MemberPageBean
import com.lanlatra.video.modules.common.bean.ScoreDetailBean
import com.lanlatra.video.modules.common.bean.ScoreMallBean
import com.lanlatra.video.modules.common.bean.ScoreMallResultBean
import com.lanlatra.video.modules.common.bean.daily.bean.base.bean.BaseStatusBean
import com.lanlatra.video.modules.common.bean.daily.bean.inner.bean.DailyTaskBeanInner
import com.lanlatra.video.modules.common.bean.pendant.bean.PendantMainBean

import g.a.a.b.g_2

import java.util.List

import lib.storage.kv.core.local.impl.KvStore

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
    fun getSigninInfo(): g_2<BaseResponse<DailyTaskStatusBean>>

    /** 签到 */
    @FormUrlEncoded
    @POST("signin")
    fun signIn(
        @Field("version") version: Int,
        @Field("sign") sign: String
    ): g_2<BaseResponse<DailyTaskStatusBean>>

    /** 获取签到配置 */
    @GET("signinconfig")
    fun getSigninConfig(): g_2<BaseResponse<DailyTaskConfigBean>>

    /** 获取每日任务配置 */
    @GET("task/config")
    fun getTaskConfig(): g_2<BaseResponse<List<DailyTaskBeanInner>>>

    /** 获取每日任务状态 */
    @GET("task/status")
    fun getTaskStatus(): g_2<BaseResponse<List<DailyTaskBeanInner>>>

    /** 领取任务奖励 */
    @FormUrlEncoded
    @POST("task/award")
    fun claimTaskAward(
        @Field("taskId") taskId: Int,
        @Field("version") version: Int,
        @Field("sign") sign: String
    ): g_2<BaseResponse<BaseStatusBean>>

    /** 获取会员页面信息 */
    @GET("member/page")
    fun getMemberPage(@Query("memberId") memberId: Int): g_2<BaseResponse<MemberPageBean>>

    /** 获取挂件列表 */
    @GET("pendant/list")
    fun getPendantList(): g_2<BaseResponse<PendantMainBean>>

    /** 挂上挂件 */
    @FormUrlEncoded
    @POST("pendant/hang")
    fun hangPendant(@Field("pendantId") pendantId: Int): g_2<BaseResponse<PendantMainBean>>

    /** 积分记录列表（积分明细） */
    @GET("secoreloglist")
    fun getScoreDetailList(
        @Query("ptype") ptype: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): g_2<BaseResponse<BasePageBean<ScoreDetailBean>>>

    /** 消费积分 */
    @FormUrlEncoded
    @POST("member/consume/score")
    fun consumeScore(
        @Field("handleId") handleId: Int,
        @Field("type") type: Int
    ): g_2<BaseResponse<ConsumeBean>>

    /** 设置通知开关 */
    @POST("member/setNotification")
    fun setNotification(): g_2<BaseResponse<BaseStatusBean>>

    /** 积分商城列表 */
    @GET("score/mall.json")
    fun getScoreMall(): g_2<BaseResponse<BasePageBean<ScoreMallBean>>>

    /** 积分商城兑换 */
    @FormUrlEncoded
    @POST("mall/consume/score")
    fun exchangeScoreMall(
        @Field("pid") pid: Int,
        @Field("version") version: Int,
        @Field("sign") sign: String
    ): g_2<BaseResponse<ScoreMallResultBean>>

    /**
     * Not a Retrofit call. It keeps the award version in KvStore and is reachable as
     * ScoreApi.setAwardVersion without an API instance.
     */
    companion object AwardConfig {
        // There is no range check: any Int, including zero or a negative value, is stored as
        // given.
        fun setAwardVersion(value: Int) {
            // Overwrites any earlier value. getAwardVersion must read this same key string, or it
            // will not see the stored version.
            KvStore.instance.putInt("awardGet.version", value)
        }

        fun getAwardVersion(): Int {
            // The result when nothing has been stored yet is decided by KvStore.getInt, not here.
            return KvStore.instance.getInt("awardGet.version")
        }
    }

    /**
     * Retrofit only proxies the annotated functions, so this call works like the others even
     * though it is declared after the companion.
     */
    @GET("device/invitetime")
    fun getInviteTime(): g_2<BaseResponse<FreeAdTime>>
}
