/*
 * Robolectric tests for FindVideoActivity, reached through the ARouter path "/common/find_video":
 * a film-request form with a running count of requests, plus history and likes lists that page in
 * and delete rows by id. The @Before puts member 1 into GlobalData, and each controller built is
 * kept so the @After can take it through pause, stop and destroy. seedRecords writes rows straight
 * into the API server's data under its lock before the screen starts, so the first load already
 * sees them. Results are awaited with idleUntil, then checked both on screen and in the server
 * data.
 */
package com.lanlatra.video.task

import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.video.common.R
import com.lanlatra.video.feature.user.FindVideoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FindVideoTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * Every controller a test builds, so tearDown can end all of them even when an assertion fails
     * midway.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun signIn() {
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** 会员 1 的 count 条观看记录（影片 1、2 轮流）与 1 条喜欢 */
    private fun seedRecords(count: Int) {
        val data = apiServer.server.data()
        synchronized(data) {
            for (i in 1..count) {
                // Odd ids point at video 1 and even ids at video 2; ids run 1..count, so 12 gives
                // records 1 to 12.
                data.getAsJsonArray("histories").add(record(i, if (i % 2 == 0) 2 else 1))
            }
            data.getAsJsonArray("videoCollects").add(record(1, 1))
        }
    }

    /**
     * A history or like row for member 1 with the given ids and zero play position, serial and
     * duration.
     */
    private fun record(id: Int, vodId: Int) = JsonObject().apply {
        addProperty("id", id); addProperty("memberId", 1); addProperty("vodId", vodId)
        addProperty("playLine", 0); addProperty("serial", 0); addProperty("duration", 0)
    }

    private fun start(): FindVideoActivity {
        // 由路由打开
        ARouter.getInstance().build("/common/find_video").navigation(RuntimeEnvironment.getApplication())
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(FindVideoActivity::class.java.name, intent.component?.className)
        // The controller is recorded before setup, so tearDown still covers it if setup throws.
        return Robolectric.buildActivity(FindVideoActivity::class.java, intent).also { controllers.add(it) }.setup().get()
    }

    private val FindVideoActivity.history get() = findViewById<RecyclerView>(R.id.rv_history)

    @Test
    fun countShowsAndFilmRequestIsPostedWithCentredToast() {
        val activity = start()
        val count = activity.findViewById<TextView>(R.id.tv_count)
        // The counter shows the server's count, 2860, and one submitted request must raise it to
        // 2861.
        idleUntil { count.text == "已有 2860 人求片" }
        assertEquals("已有 2860 人求片", count.text)

        activity.findViewById<EditText>(R.id.et_name).setText("长街少年")
        activity.findViewById<EditText>(R.id.et_remark).setText("第二季")
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        idleUntil { count.text == "已有 2861 人求片" }
        assertEquals("已有 2861 人求片", count.text)
        val request = apiServer.server.data().getAsJsonArray("findVideos")[0].asJsonObject
        assertEquals("长街少年", request["name"].asString)
        // The remark field is stored on the server as keyword.
        assertEquals("第二季", request["keyword"].asString)
        // The confirmation toast is centred.
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)
        // A successful submit empties the name field.
        assertEquals("", activity.findViewById<EditText>(R.id.et_name).text.toString())
    }

    @Test
    fun emptyNameIsRefusedWithoutRequest() {
        val activity = start()
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        // The refusal is asserted without waiting, and the request log must hold no api/findvideo
        // call.
        assertEquals("请输入影片名称", ShadowToast.getTextOfLatestToast())
        assertEquals(0, apiServer.server.received().count { it.path == "api/findvideo" })
    }

    @Test
    fun historyAndLikesPageInAndDeleteByIds() {
        seedRecords(12)
        val activity = start()
        val adapter = activity.history.adapter as TaskRowAdapter<*>
        val likes = activity.findViewById<RecyclerView>(R.id.rv_likes).adapter as TaskRowAdapter<*>
        // 12 seeded records give 10 rows on the first page, and the single seeded like gives 1
        // row.
        idleUntil { adapter.dataCount == 10 && likes.dataCount == 1 }
        assertEquals(10, adapter.dataCount)
        assertEquals(1, likes.dataCount)

        // 滑到底部的"加载更多"取第 2 页
        activity.history.scrollToPosition(adapter.itemCount - 1)
        idleUntil { adapter.dataCount == 12 }
        assertEquals(12, adapter.dataCount)
        // The page number travels as the pageIndex query parameter on api/hisotryList.
        assertEquals("2", apiServer.server.received().last { it.path == "api/hisotryList" }.query["pageIndex"])

        // 最新的在前：第一行是记录 12，删除它
        activity.history.scrollToPosition(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.history.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_action).performClick()
        idleUntil { adapter.dataCount == 11 }
        assertEquals(11, adapter.dataCount)
        // The delete goes out as a DELETE whose path ends with the record id, and the server then
        // keeps 11 histories.
        assertEquals("api/hisotryDelete/12", apiServer.server.received().last { it.method == "DELETE" }.path)
        assertEquals(11, apiServer.server.data().getAsJsonArray("histories").size())

        // Deleting the only like empties the server's videoCollects.
        activity.findViewById<RecyclerView>(R.id.rv_likes).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<TextView>(R.id.tv_action).performClick()
        idleUntil { likes.dataCount == 0 }
        assertEquals(0, apiServer.server.data().getAsJsonArray("videoCollects").size())
    }
}
