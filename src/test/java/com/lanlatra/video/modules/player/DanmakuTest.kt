/*
 * Robolectric tests for danmaku on the video detail screen and for DanmakuPresenter's like and
 * report calls, run against the ApiServerRule server. open waits until the first episode is
 * playing, because what is shown depends on the play position; idling the main looper for a number
 * of seconds moves that position forward. danmakus reads the texts now in ll_danmaku, and
 * bulletchatLoads lists the window requests the server received.
 */
package com.lanlatra.video.modules.player

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.video.chatroom.DanmakuPresenter
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules.player.dialog.DanmakuEditDialog
import com.lanlatra.video.modules_player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DanmakuTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val data get() = apiServer.server.data()

    @Before
    fun signIn() {
        apiServer.loadAppConfig()
        // Signs in user 1, whose id is checked as the liker in likeAndReportReachTheStandIn.
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })
    }

    /** 打开影片 1 的详情，等第一集开始播放 */
    private val controllers = ArrayList<ActivityController<VideoDetailActivity>>()

    /** 关闭打开过的页面，迟到的回调不会落到下一个测试 */
    @After
    fun destroy() = controllers.forEach { it.pause().stop().destroy() }

    private fun open(): VideoDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("video_id", "1")
        val activity = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().also { controllers.add(it) }.get()
        // The player is the first child of fl_player; polling its state holds the test until
        // playback has started.
        val player = activity.findViewById<FrameLayout>(R.id.fl_player).getChildAt(0) as VideoView<*>
        idleUntil { player.currentPlayState == VideoView.STATE_PLAYING }
        return activity
    }

    /**
     * Returns texts in child order, so an equality check also checks the order in which they
     * appear.
     */
    private fun VideoDetailActivity.danmakus(): List<String> {
        val list = findViewById<LinearLayout>(R.id.ll_danmaku)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun bulletchatLoads() = apiServer.server.received().filter { it.method == "GET" && it.path == "api/bulletchat" }

    @Test
    fun sendFromTheDetailScreenPostsTextWithThePlayPositionToastsAndShowsIt() {
        val activity = open()
        idleUntil { activity.danmakus().size == 2 }
        // Ten seconds of looper time moves playback to about second 10, so the sent progress is
        // allowed to be 10 or 11.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(10))
        activity.findViewById<View>(R.id.tv_danmaku_input).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DanmakuEditDialog
        dialog.findViewById<EditText>(R.id.et_input).setText("好看")
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "弹幕发送成功" }
        assertEquals("弹幕发送成功", ShadowToast.getTextOfLatestToast())
        val sent = data.getAsJsonArray("danmakus").last().asJsonObject
        assertEquals("好看", sent.get("content").asString)
        assertTrue(sent.get("progress").asInt in 10..11)
        assertEquals(1, sent.get("videoId").asInt)
        // setnumberIndex 0 is the first episode, and the color is the default "#FFFFFF".
        assertEquals(0, sent.get("setnumberIndex").asInt)
        assertEquals("#FFFFFF", sent.get("color").asString)
        // The new text is added after the two already showing, and the edit dialog has closed.
        assertEquals(listOf("前排围观", "开头就好看", "好看"), activity.danmakus())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun currentWindowShowsAndANewerWindowCancelsTheOlder() {
        val activity = open()
        idleUntil { activity.danmakus() == listOf("前排围观", "开头就好看") }
        assertEquals(listOf("前排围观", "开头就好看"), activity.danmakus())

        // 播放过了 60 秒：加载第二段
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(61))
        idleUntil { activity.danmakus() == listOf("名场面来了") }
        assertEquals("60", bulletchatLoads().last().query["startProgress"])

        // 连续两段：先发出的第一段被取消，只显示第三段
        val before = bulletchatLoads().size
        // Two windows are requested back to back; only the later one, index 2, may ever reach the
        // screen.
        activity.loadDanmakuWindow(0)
        activity.loadDanmakuWindow(2)
        // Waits up to 5 seconds for both requests to reach the server, then 300 ms more for
        // replies, before running the looper.
        val deadline = System.currentTimeMillis() + 5_000
        while (bulletchatLoads().size < before + 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(300)
        val shown = ArrayList<List<String>>()
        val looper = shadowOf(activity.mainLooper)
        // Runs main-looper tasks one at a time and records the screen after each, so even a short
        // display of window 0 would be caught.
        while (!looper.isIdle) {
            looper.runOneTask()
            shown.add(activity.danmakus())
        }
        idleUntil { activity.danmakus() == listOf("这段配乐绝了") }
        assertEquals(listOf("这段配乐绝了"), activity.danmakus())
        // "前排围观" belongs to window 0; it must not appear in any recorded state.
        assertFalse(shown.any { "前排围观" in it })
    }

    @Test
    fun likeAndReportReachTheStandIn() {
        val presenter = DanmakuPresenter(RuntimeEnvironment.getApplication())
        // updateDanmakuState(3, 1) is stored as user 1 liking danmaku 3.
        presenter.updateDanmakuState(3, 1)
        // In reportDanmaku, the first argument is stored as type (2), the second as id (3), and
        // the third as content.
        presenter.reportDanmaku(2, 3, "广告")
        idleUntil { data.getAsJsonObject("danmakuLikes").has("3") && data.getAsJsonArray("danmakuReports").size() == 1 }
        assertEquals(1, data.getAsJsonObject("danmakuLikes").getAsJsonArray("3")[0].asInt)
        val report = data.getAsJsonArray("danmakuReports")[0].asJsonObject
        assertEquals(3, report.get("id").asInt)
        assertEquals(2, report.get("type").asInt)
        assertEquals("广告", report.get("content").asString)
        idleUntil { ShadowToast.getTextOfLatestToast() == "举报成功" }
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast())
    }
}
