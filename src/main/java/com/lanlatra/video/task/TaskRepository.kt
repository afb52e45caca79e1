/*
 * Observer-based data contract for tasks, sign-in, pendants, score details, score mall and member
 * pages, implemented by TaskRepositoryImpl. Every observer receives the full BaseResponse wrapper,
 * so unwrapping the payload is left to the caller, unlike the bare beans passed in TaskCallbacks.
 * Paged results come as BasePageBean. Only exchangeGoods takes a version from its caller;
 * claimTaskAward and signIn get theirs inside the implementation.
 */
package com.lanlatra.video.task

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
import io.reactivex.rxjava3.core.Observer

/**
 * All calls are asynchronous: nothing is returned, and results arrive only through the Observer
 * observer.
 */
interface TaskRepository {

    /**
     * Has no version or signature parameter; TaskRepositoryImpl adds ScoreApi.getAwardVersion()
     * and an md5 signature itself.
     */
    fun claimTaskAward(taskId: Int, observer: Observer<BaseResponse<BaseStatusBean>>)

    fun getFreeAdTime(observer: Observer<BaseResponse<FreeAdTime>>)

    fun getDailyTasks(observer: Observer<BaseResponse<List<DailyTaskBeanInner>>>)

    fun getDailyTaskSummary(observer: Observer<BaseResponse<DailyTaskStatusBean>>)

    fun signIn(observer: Observer<BaseResponse<DailyTaskStatusBean>>)

    fun setNotification(observer: Observer<BaseResponse<BaseStatusBean>>)

    fun claimTaskAwardWithExtra(taskId: Int, type: String, extra: String, observer: Observer<BaseResponse<BaseStatusBean>>)

    fun getNewbieTasks(observer: Observer<BaseResponse<List<DailyTaskBeanInner>>>)

    /**
     * Passing -999 asks for the pendant list instead of one pendant; any other value, including 0,
     * is sent as a pendant id.
     */
    fun getPendantMain(pendantId: Int, observer: Observer<BaseResponse<PendantMainBean>>)

    /**
     * The order here is page, pageSize, type, while TaskCallbacks.loadScoreDetails and
     * api.getScoreDetailList both take type first, so named arguments help avoid swapping them.
     */
    fun getScoreDetails(
        page: Int,
        pageSize: Int,
        type: Int,
        observer: Observer<BaseResponse<BasePageBean<ScoreDetailBean>>>
    )

    /**
     * Takes no page or size arguments even though its result is a BasePageBean.
     */
    fun getScoreMall(observer: Observer<BaseResponse<BasePageBean<ScoreMallBean>>>)

    fun consumeScore(
        handleId: Int,
        type: Int,
        observer: Observer<BaseResponse<ConsumeBean>>
    )

    fun getMemberPage(
        memberId: Int,
        observer: Observer<BaseResponse<MemberPageBean>>
    )

    fun getDailyTaskConfig(observer: Observer<BaseResponse<DailyTaskConfigBean>>)

    /**
     * The version given here is both sent and signed together with pid, so the caller must pass
     * the value the server expects.
     */
    fun exchangeGoods(
        pid: Int,
        num: Int,
        version: Int,
        observer: Observer<BaseResponse<ScoreMallResultBean>>
    )
}
