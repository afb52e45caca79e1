/*
 * Implements TaskRepository on top of ApiPresenter, with getServiceClass naming ScoreApi as the
 * inherited api's service type and getBaseUrl setting URLConfig.URL_API as the default host.
 * getScoreMall and getMemberPage build their service through getService with an explicit base URL
 * instead. claimTaskAward, signIn and exchangeGoods attach an md5 signature over a string that
 * places the parameters between two Native.a() values, in the form "+key=value+".
 */
package com.lanlatra.video.task

import cn.fxlcy.anative.Native
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.util.getMd5
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.video.api.ScoreApi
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
import app.mvp.ApiPresenter
import io.reactivex.rxjava3.core.Observer

/**
 * Each method wraps an api call in applySchedulers(...) and subscribes the caller's observer, which
 * receives the whole BaseResponse.
 */
class TaskRepositoryImpl : ApiPresenter<ScoreApi>(), TaskRepository {

    override fun getServiceClass(): Class<ScoreApi> = ScoreApi::class.java

    override fun claimTaskAward(
        taskId: Int,
        observer: Observer<BaseResponse<BaseStatusBean>>
    ) {
        // 签名由 Native.a() 包裹参数后取 md5
        val sign = "${Native.a()}+taskId=${taskId}+version=${ScoreApi.getAwardVersion()}+${Native.a()}"
        // The signed string uses the same taskId and ScoreApi.getAwardVersion() that are sent with the md5, so
        // changing one without the other alters the digest.
        applySchedulers(api.claimTaskAward(taskId, ScoreApi.getAwardVersion(), getMd5(sign)))
            .subscribe(observer)
    }

    /**
     * The endpoint called is api.getInviteTime, not one named after free ad time.
     */
    override fun getFreeAdTime(observer: Observer<BaseResponse<FreeAdTime>>) =
        applySchedulers(api.getInviteTime()).subscribe(observer)

    /**
     * Daily tasks come from api.getTaskConfig, while getDailyTaskConfig below calls
     * api.getSigninConfig, so the method and endpoint names do not match one to one.
     */
    override fun getDailyTasks(observer: Observer<BaseResponse<List<DailyTaskBeanInner>>>) =
        applySchedulers(api.getTaskConfig()).subscribe(observer)

    /**
     * The summary comes from api.getSigninInfo.
     */
    override fun getDailyTaskSummary(observer: Observer<BaseResponse<DailyTaskStatusBean>>) =
        applySchedulers(api.getSigninInfo()).subscribe(observer)

    override fun signIn(observer: Observer<BaseResponse<DailyTaskStatusBean>>) {
        // Only the version sits between the Native.a() wrappers; if getAwardVersion() returned 3,
        // the middle of the string would be "+version=3+".
        val sign =
            "${Native.a()}+version=${ScoreApi.getAwardVersion()}+${Native.a()}"
        // Sends the same getAwardVersion() value that was signed, so both must stay in step.
        applySchedulers(api.signIn(ScoreApi.getAwardVersion(), getMd5(sign)))
            .subscribe(observer)
    }

    override fun setNotification(observer: Observer<BaseResponse<BaseStatusBean>>) =
        applySchedulers(api.setNotification()).subscribe(observer)

    override fun claimTaskAwardWithExtra(
        taskId: Int,
        type: String,
        extra: String,
        observer: Observer<BaseResponse<BaseStatusBean>>
    ) {
        // Delegates to claimTaskAward, so the request sent and its signature depend on taskId
        // alone.
        claimTaskAward(taskId, observer)
    }

    /**
     * Newbie tasks come from api.getTaskStatus.
     */
    override fun getNewbieTasks(observer: Observer<BaseResponse<List<DailyTaskBeanInner>>>) =
        applySchedulers(api.getTaskStatus()).subscribe(observer)

    override fun getPendantMain(
        pendantId: Int,
        observer: Observer<BaseResponse<PendantMainBean>>
    ) {
        // -999 为未指定挂件时的默认值
        if (pendantId != -999) {
            // Any id other than -999 goes here; for example, pendantId 5 calls hangPendant(5).
            applySchedulers(api.hangPendant(pendantId)).subscribe(observer)
        } else {
            // Both branches subscribe the same observer, so getPendantList and hangPendant must
            // both give a BaseResponse<PendantMainBean>.
            applySchedulers(api.getPendantList()).subscribe(observer)
        }
    }

    override fun getScoreDetails(
        page: Int,
        pageSize: Int,
        type: Int,
        observer: Observer<BaseResponse<BasePageBean<ScoreDetailBean>>>
    ) =
        applySchedulers(api.getScoreDetailList(type, page, pageSize)).subscribe(observer)

    override fun getScoreMall(observer: Observer<BaseResponse<BasePageBean<ScoreMallBean>>>) =
        applySchedulers(getService(URLConfig.URL_API_STORE).getScoreMall()).subscribe(observer)

    override fun consumeScore(
        handleId: Int,
        type: Int,
        observer: Observer<BaseResponse<ConsumeBean>>
    ) =
        applySchedulers(api.consumeScore(handleId, type)).subscribe(observer)

    override fun getMemberPage(
        memberId: Int,
        observer: Observer<BaseResponse<MemberPageBean>>
    ) = applySchedulers(getService(URLConfig.URL_API).getMemberPage(memberId))
        .subscribe(observer)

    override fun getDailyTaskConfig(observer: Observer<BaseResponse<DailyTaskConfigBean>>) {
        applySchedulers(api.getSigninConfig())
            .subscribe(observer)
    }

    override fun exchangeGoods(
        pid: Int,
        num: Int,
        version: Int,
        observer: Observer<BaseResponse<ScoreMallResultBean>>
    ) {
        val sign =
            "${Native.a()}+pid=${pid}+version=${version}+${Native.a()}"

        // pid and version are sent exactly as signed, so changing either one changes the md5.
        applySchedulers(api.exchangeScoreMall(pid, version, getMd5(sign)))
            .subscribe(observer)
    }

    /**
     * The default host for api; getScoreMall is the only call here that goes elsewhere, to
     * URLConfig.URL_API_STORE.
     */
    override fun getBaseUrl(): String = URLConfig.URL_API
}
