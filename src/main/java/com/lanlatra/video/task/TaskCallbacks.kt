/*
 * Callback contract for task features: sign-in, daily and newbie tasks, awards, score spending,
 * member page and pendants. Each fetch or action hands its lambda a bare bean instead of a
 * BaseResponse wrapper, and no method takes an error callback, so failures cannot reach callers
 * through these lambdas. refreshTaskStates, loadScoreDetails and updatePendant take no callback at
 * all. The -999 default on pendant is the same value that TaskRepositoryImpl.getPendantMain treats
 * as no pendant given, choosing the pendant list.
 */
package com.lanlatra.video.task

import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.video.modules.common.bean.ConsumeBean
import com.lanlatra.video.modules.common.bean.DailyTaskConfigBean
import com.lanlatra.video.modules.common.bean.DailyTaskStatusBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.modules.common.bean.daily.bean.base.bean.BaseStatusBean
import com.lanlatra.video.modules.common.bean.daily.bean.inner.bean.DailyTaskBeanInner
import com.lanlatra.video.modules.common.bean.pendant.bean.PendantMainBean

/**
 * 任务相关回调
 */
interface TaskCallbacks {
    fun fetchFreeAdTime(callback: (FreeAdTime) -> Unit)

    fun fetchTaskConfig(callback: (DailyTaskConfigBean) -> Unit)

    fun claimTaskAwardWithExtra(
        taskId: Int,
        type: String,
        extra: String,
        callback: (BaseStatusBean) -> Unit
    )

    /**
     * Delivers the same List<DailyTaskBeanInner> type as fetchDailyTasks, so the two lists are
     * told apart only by which method was called.
     */
    fun fetchNewbieTasks(callback: (List<DailyTaskBeanInner>) -> Unit)

    fun consumeScore(handleId: Int, type: Int, callback: (ConsumeBean) -> Unit)

    fun fetchMemberPage(memberId: Int, callback: (MemberPageBean) -> Unit)

    fun fetchDailyTasks(callback: (List<DailyTaskBeanInner>) -> Unit)

    /**
     * signIn also delivers a DailyTaskStatusBean, so one handler can serve both the summary and
     * the sign-in result.
     */
    fun fetchDailyTaskSummary(callback: (DailyTaskStatusBean) -> Unit)

    fun signIn(callback: (DailyTaskStatusBean) -> Unit)

    fun setNotification(callback: (BaseStatusBean) -> Unit)

    fun claimTaskAward(taskId: Int, callback: (BaseStatusBean) -> Unit)

    /**
     * loadScoreDetails has no callback, so callers cannot observe its completion through this
     * interface.
     */
    fun loadScoreDetails(
        type: Int,
        page: Int,
        pageSize: Int
    )

    /**
     * Takes no arguments and returns nothing, so any refreshed state must reach the screen by some
     * other path.
     */
    fun refreshTaskStates()

    /**
     * Like loadScoreDetails, this returns nothing and reports no result.
     */
    fun updatePendant(
        pendantId: Int,
        type: Int,
        value: Int
    )

    /**
     * 未传挂件 id 时为 -999
     */
    fun pendant(pendantId: Int = -999, callback: (PendantMainBean) -> Unit)
}
