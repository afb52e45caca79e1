/*
 * Robolectric tests for PointsActivity cover daily sign-in, score history, daily and newbie tasks
 * with their awards, pendants and the points mall, each checked on screen and in the API server's
 * data for member 1. The @Before signs member 1 in through GlobalData, builds the screen and waits
 * until the score detail, mall and pendant lists have rows, and the @After destroys every
 * controller built. rows() turns each visible row into its TextViews' texts joined by "|", the
 * format all list assertions compare against. clickAction presses the action view of one row, and
 * points() reads the member's balance from the server.
 */
package com.lanlatra.video.task

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.video.common.R
import com.lanlatra.video.modules.index.message.MeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PointsTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val controllers = mutableListOf<ActivityController<*>>()
    private lateinit var activity: PointsActivity

    @Before
    fun start() {
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })
        activity = Robolectric.buildActivity(PointsActivity::class.java).also { controllers.add(it) }.setup().get()
        idleUntil { rows(R.id.rv_score_detail).isNotEmpty() && rows(R.id.rv_mall).isNotEmpty() && rows(R.id.rv_pendants).isNotEmpty() }
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** 列表各行的文字（各 TextView 以 | 连接） */
    private fun rows(list: Int): List<String> {
        val rv = activity.findViewById<RecyclerView>(list)
        // A measure and a 1000×5000 layout make the RecyclerView create child views for its rows;
        // without a layout childCount would stay 0.
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 5000)
        // Only rows with views are read, and each child of a row must be a TextView or the cast
        // fails.
        return (0 until rv.childCount).map { i ->
            val row = rv.getChildAt(i) as android.view.ViewGroup
            (0 until row.childCount).map { (row.getChildAt(it) as TextView).text }.joinToString("|")
        }
    }

    private fun clickAction(list: Int, position: Int) {
        val rv = activity.findViewById<RecyclerView>(list)
        // The !! fails the test if that position has no laid-out view holder.
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_action).performClick()
    }

    /**
     * The balance is read from the server's scores map under key "1".
     */
    private fun points() = apiServer.server.data().getAsJsonObject("scores")["1"].asInt

    @Test
    fun meTabOpensPoints() {
        val main = Robolectric.buildActivity(com.lanlatra.video.modules.index.MainActivity::class.java).also { controllers.add(it) }.setup().get()
        val me = MeFragment()
        // commitNow attaches the fragment at once, so requireView works on the next line.
        main.supportFragmentManager.beginTransaction().add(me, "me").commitNow()
        me.requireView().findViewById<TextView>(R.id.tv_points).performClick()
        assertEquals(PointsActivity::class.java.name, org.robolectric.Shadows.shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun signInAndHistoryRows() {
        val info = activity.findViewById<TextView>(R.id.tv_sign_info)
        idleUntil { info.text.isNotEmpty() }
        // The start state is 0 days and 120 points; signing in adds 5, giving 125, and the button
        // is then disabled.
        assertEquals("已连续签到 0 天，当前积分 120", info.text)
        activity.findViewById<TextView>(R.id.tv_sign_in).performClick()
        idleUntil { info.text == "已连续签到 1 天，当前积分 125" }
        assertEquals("已连续签到 1 天，当前积分 125", info.text)
        assertEquals("今日已签到", activity.findViewById<TextView>(R.id.tv_sign_in).text)
        assertFalse(activity.findViewById<TextView>(R.id.tv_sign_in).isEnabled)

        // 再签一次：服务器拒绝并提示
        activity.signIn { }
        idleUntil { ShadowToast.getTextOfLatestToast() == "今天已经签到过了" }
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast())

        // 积分明细：最新在前；"+N"/"N"、类型、yyyy-MM-dd HH:mm
        activity.loadScoreDetails(0, 1, 20)
        idleUntil { rows(R.id.rv_score_detail).size == 3 }
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val details = rows(R.id.rv_score_detail)
        // The newest row's time is not fixed, so only its type and amount are checked.
        assertTrue(details[0].startsWith("签到|") && details[0].endsWith("|+5"))
        // Expected times are formatted with the default locale, from seconds converted to
        // milliseconds.
        assertEquals("兑换皮肤|${format.format(Date(1717286400L * 1000))}|-30", details[1])
        assertEquals("完善个人资料|${format.format(Date(1717200000L * 1000))}|+50", details[2])
        val ptype = apiServer.server.received().last { it.path == "api/secoreloglist" }.query
        assertEquals(listOf("0", "1", "20"), listOf(ptype["ptype"], ptype["pageIndex"], ptype["pageSize"]))
    }

    @Test
    fun tasksAwardsAndPendants() {
        idleUntil { rows(R.id.rv_daily_tasks).size == 2 && rows(R.id.rv_newbie_tasks).size == 2 }
        // The first daily task is claimable; the second shows not yet done.
        assertEquals(listOf("观看影片 30 分钟|+20 积分|领取", "分享一部影片|+10 积分|未完成"), rows(R.id.rv_daily_tasks))
        assertEquals(listOf("完善个人资料|+50 积分|已领取", "关注一部影片|+30 积分|未完成"), rows(R.id.rv_newbie_tasks))

        clickAction(R.id.rv_daily_tasks, 0)
        idleUntil { rows(R.id.rv_daily_tasks)[0].endsWith("已领取") }
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        // The award adds 20 to the starting 120.
        assertEquals(140, points())
        // 已领取的任务再领：服务器拒绝
        activity.claimTaskAward(1) { }
        idleUntil { ShadowToast.getTextOfLatestToast() == "奖励已经领取过了" }
        assertEquals(140, points())

        assertEquals(listOf("小星星||佩戴", "月牙||佩戴"), rows(R.id.rv_pendants))
        clickAction(R.id.rv_pendants, 1)
        // Wearing pendant 2 stores 2 under member 1 in the server's pendantHung.
        idleUntil { rows(R.id.rv_pendants)[1] == "月牙||佩戴中" }
        assertEquals(2, apiServer.server.data().getAsJsonObject("pendantHung")["1"].asInt)
    }

    @Test
    fun mallListAndExchange() {
        assertEquals(listOf("7 天免广告|100 积分|兑换", "限定挂件|500 积分|兑换"), rows(R.id.rv_mall))
        clickAction(R.id.rv_mall, 0)
        // The exchange costs 100 of the 120 points, leaving 20, and the item's stock is 4
        // afterwards.
        idleUntil { ShadowToast.getTextOfLatestToast() == "兑换成功，剩余 20 积分" }
        assertEquals("兑换成功，剩余 20 积分", ShadowToast.getTextOfLatestToast())
        assertEquals(4, apiServer.server.data().getAsJsonArray("scoreMall")[0].asJsonObject["stock"].asInt)
        // 库存为 0 的商品不能点；积分不够时服务器拒绝
        clickAction(R.id.rv_mall, 1)
        // Clicking the second item sends no request, so the consume count stays at 1.
        assertEquals(1, apiServer.server.received().count { it.path == "api/mall/consume/score" })
        clickAction(R.id.rv_mall, 0)
        // 20 points do not cover the 100-point item, so the server refuses and the balance stays
        // 20.
        idleUntil { ShadowToast.getTextOfLatestToast() == "积分不足" }
        assertEquals(20, points())
    }
}
