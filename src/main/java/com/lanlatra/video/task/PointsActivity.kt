/*
 * Builds the points screen from several independent requests started in onInitContent: the sign-in
 * summary, daily and newbie tasks, pendants, the points mall and the first page of score details.
 * Each request goes through the repository with an observer from observer(). That observer hands
 * the response data to a callback on success and toasts the server's message on failure. Actions
 * chain further loads: claiming a task reloads both task lists and the score details, an exchange
 * reloads the mall and the details, and choosing a pendant reloads the pendant page.
 */
package com.lanlatra.video.task

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.bind.ext.bindView
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.showToast
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.video.api.ScoreApi
import com.lanlatra.video.common.R
import com.lanlatra.video.modules.common.bean.ConsumeBean
import com.lanlatra.video.modules.common.bean.DailyTaskConfigBean
import com.lanlatra.video.modules.common.bean.DailyTaskStatusBean
import com.lanlatra.video.modules.common.bean.ScoreDetailBean
import com.lanlatra.video.modules.common.bean.ScoreMallBean
import com.lanlatra.video.modules.common.bean.ScoreMallResultBean
import com.lanlatra.video.modules.common.bean.daily.bean.base.bean.BaseStatusBean
import com.lanlatra.video.modules.common.bean.daily.bean.inner.bean.DailyTaskBeanInner
import com.lanlatra.video.modules.common.bean.pendant.bean.PendantMainBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.score.ScoreDetailAdapter
import io.reactivex.rxjava3.core.Observer

/**
 * 积分任务页（从"我的"进入）：签到、每日与新手任务及领奖、挂件、积分商城与兑换、积分明细。
 */
class PointsActivity : BaseActivity(R.layout.activity_points), TaskCallbacks, ScoreView {

    private val repository: TaskRepository = TaskRepositoryImpl()

    private val tvSignInfo by bindView<TextView>(R.id.tv_sign_info)
    private val tvSignIn by bindView<TextView>(R.id.tv_sign_in)
    private val rvDailyTasks by bindView<RecyclerView>(R.id.rv_daily_tasks)
    private val rvNewbieTasks by bindView<RecyclerView>(R.id.rv_newbie_tasks)
    private val rvPendants by bindView<RecyclerView>(R.id.rv_pendants)
    private val rvMall by bindView<RecyclerView>(R.id.rv_mall)
    private val rvScoreDetail by bindView<RecyclerView>(R.id.rv_score_detail)

    private val dailyAdapter = taskAdapter()
    private val newbieAdapter = taskAdapter()
    /**
     * Id of the pendant now hung. Rows compare against it when bound, so showPendants sets it
     * before replacing the list.
     */
    private var currentPendant = 0
    private val pendantAdapter = TaskRowAdapter<PendantMainBean.Pendant>({
        val hung = it.id == currentPendant
        TaskRowAdapter.Row(it.name, "", getString(if (hung) R.string.pendant_hung else R.string.pendant_hang), !hung)
    }) { updatePendant(it.id, 0, 0) }
    private val mallAdapter = TaskRowAdapter<ScoreMallBean>({
        // The final flag is true only while stock is positive.
        TaskRowAdapter.Row(it.name, getString(R.string.points_score, it.score), getString(R.string.mall_exchange), it.stock > 0)
    }) { exchange(it) }
    private val scoreDetailAdapter = ScoreDetailAdapter()

    override fun onInitContent(savedInstanceState: Bundle?) {
        // Each list gets its own LinearLayoutManager, because a layout manager cannot be attached
        // to two RecyclerViews.
        listOf(rvDailyTasks to dailyAdapter, rvNewbieTasks to newbieAdapter, rvPendants to pendantAdapter,
            rvMall to mallAdapter, rvScoreDetail to scoreDetailAdapter).forEach { (list, adapter) ->
            list.layoutManager = LinearLayoutManager(this)
            list.adapter = adapter
        }
        // The sign-in response has the same type as the summary, so both refresh the header
        // through showSignInfo.
        tvSignIn.setOnClickListener { signIn { showSignInfo(it) } }
        fetchDailyTaskSummary { showSignInfo(it) }
        refreshTaskStates()
        pendant { showPendants(it) }
        repository.getScoreMall(observer { showScoreMall(it) })
        // The requests run concurrently and may finish in any order; each section updates only its
        // own views.
        loadScoreDetails(0, 1, PAGE_SIZE)
    }

    /** 任务行：可领取（状态 1）时按钮领取奖励 */
    private fun taskAdapter() = TaskRowAdapter<DailyTaskBeanInner>({
        // Status 1 is claimable, 2 is already claimed, and anything else is not done yet. Only
        // status 1 sets the row's final flag.
        val action = when (it.status) {
            1 -> R.string.task_claim
            2 -> R.string.task_claimed
            else -> R.string.task_undone
        }
        TaskRowAdapter.Row(it.name, getString(R.string.points_reward, it.score), getString(action), it.status == 1)
    }) { task ->
        claimTaskAward(task.id) {
            showToast(R.string.task_award_claimed)
            refreshTaskStates()
            loadScoreDetails(0, 1, PAGE_SIZE)
        }
    }

    private fun showSignInfo(status: DailyTaskStatusBean) {
        tvSignInfo.text = getString(R.string.points_sign_info, status.days, status.score)
        // Once signed, the button stays disabled until a later summary reports isSigned as false.
        tvSignIn.isEnabled = !status.isSigned
        tvSignIn.setText(if (status.isSigned) R.string.points_signed else R.string.points_sign_in)
    }

    private fun showPendants(pendants: PendantMainBean) {
        currentPendant = pendants.currentId
        pendantAdapter.setItems(pendants.list)
    }

    private fun exchange(goods: ScoreMallBean) {
        // Always exchanges one unit, tagged with the award version from ScoreApi.
        repository.exchangeGoods(goods.id, 1, ScoreApi.getAwardVersion(), observer { showExchangeResult(it) })
    }

    /** 请求失败时提示服务器的消息 */
    private fun <T : Any> observer(onSuccess: (T) -> Unit): Observer<BaseResponse<T>> = createObserver(
        onResponseSuccess = { onSuccess(it.data) },
        onResponseError = { showToast(getErrorMessage(it)) }
    )

    override fun showScoreDetails(list: BasePageBean<ScoreDetailBean>) {
        // Replaces rather than appends, so the list holds only the latest page loaded.
        scoreDetailAdapter.setItems(list.list)
    }

    override fun showScoreMall(list: BasePageBean<ScoreMallBean>) {
        mallAdapter.setItems(list.list)
    }

    override fun showExchangeResult(data: ScoreMallResultBean) {
        // Reloading the mall refreshes stock, which drives each row's flag, and the detail list
        // starts again at page 1.
        showToast(getString(R.string.mall_exchanged, data.score))
        repository.getScoreMall(observer { showScoreMall(it) })
        loadScoreDetails(0, 1, PAGE_SIZE)
    }

    /**
     * Each TaskCallbacks method wraps its callback with observer(), so the callback runs only with
     * data from a successful response.
     */
    override fun fetchFreeAdTime(callback: (FreeAdTime) -> Unit) = repository.getFreeAdTime(observer(callback))

    override fun fetchTaskConfig(callback: (DailyTaskConfigBean) -> Unit) = repository.getDailyTaskConfig(observer(callback))

    override fun claimTaskAwardWithExtra(taskId: Int, type: String, extra: String, callback: (BaseStatusBean) -> Unit) =
        repository.claimTaskAwardWithExtra(taskId, type, extra, observer(callback))

    override fun fetchNewbieTasks(callback: (List<DailyTaskBeanInner>) -> Unit) = repository.getNewbieTasks(observer(callback))

    override fun consumeScore(handleId: Int, type: Int, callback: (ConsumeBean) -> Unit) =
        repository.consumeScore(handleId, type, observer(callback))

    override fun fetchMemberPage(memberId: Int, callback: (MemberPageBean) -> Unit) = repository.getMemberPage(memberId, observer(callback))

    override fun fetchDailyTasks(callback: (List<DailyTaskBeanInner>) -> Unit) = repository.getDailyTasks(observer(callback))

    override fun fetchDailyTaskSummary(callback: (DailyTaskStatusBean) -> Unit) = repository.getDailyTaskSummary(observer(callback))

    override fun signIn(callback: (DailyTaskStatusBean) -> Unit) = repository.signIn(observer(callback))

    override fun setNotification(callback: (BaseStatusBean) -> Unit) = repository.setNotification(observer(callback))

    override fun claimTaskAward(taskId: Int, callback: (BaseStatusBean) -> Unit) = repository.claimTaskAward(taskId, observer(callback))

    /** 按类型 type 取第 page 页积分明细，每页 pageSize 条 */
    override fun loadScoreDetails(type: Int, page: Int, pageSize: Int) =
        repository.getScoreDetails(page, pageSize, type, observer { showScoreDetails(it) })

    override fun refreshTaskStates() {
        // These are two separate requests; each list updates when its own response arrives.
        fetchDailyTasks { dailyAdapter.setItems(it) }
        fetchNewbieTasks { newbieAdapter.setItems(it) }
    }

    override fun updatePendant(pendantId: Int, type: Int, value: Int) = pendant(pendantId) { showPendants(it) }

    override fun pendant(pendantId: Int, callback: (PendantMainBean) -> Unit) = repository.getPendantMain(pendantId, observer(callback))

    companion object {
        // Page size for every score detail request made here.
        private const val PAGE_SIZE = 20
    }
}
