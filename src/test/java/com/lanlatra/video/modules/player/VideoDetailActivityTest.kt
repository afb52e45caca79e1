/*
 * Robolectric tests for VideoDetailActivity run against the ApiServerRule server. They cover the
 * detail text, sharing, playback and play history, the player controls, downloads, following,
 * collecting and likes, and the summary and feedback pages reached through the screen's navigation
 * graph. Each test starts signed out and calls signIn when it needs a user. start records each
 * controller for destroy and keeps the latest in controller for lifecycle calls. open waits for
 * video 1's title and related list before a test proceeds.
 */
package com.lanlatra.video.modules.player

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import com.dueeeke.videocontroller.component.VodControlView
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.push.PushTagManager
import com.lanlatra.video.modules.index.PopularizeActivity
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules.user.activity.LoginActivity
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoDetailActivityTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val data get() = apiServer.server.data()

    @Before
    fun signOut() {
        // Clears the user before loading the config, so tests that don't call signIn run signed
        // out.
        GlobalData.getInstance().clear(User::class.java)
        apiServer.loadAppConfig()
    }

    private fun signIn() = GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })

    /**
     * The most recent controller, used by the playback test to call pause().resume(); controllers
     * keeps all of them for destroy.
     */
    private lateinit var controller: ActivityController<VideoDetailActivity>
    private val controllers = ArrayList<ActivityController<VideoDetailActivity>>()

    /** 关闭打开过的页面，迟到的回调不会落到下一个测试 */
    @After
    fun destroy() = controllers.forEach { it.pause().stop().destroy() }

    private fun start(id: String): VideoDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("video_id", id)
        controller = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    private fun open(): VideoDetailActivity {
        val activity = start("1")
        idleUntil { activity.text(R.id.tv_title) == "山河远行" && activity.findViewById<RecyclerView>(R.id.rv_relevant).adapter!!.itemCount > 0 }
        return activity
    }

    /**
     * Returns null when the view is absent, for example on another destination, so polls can
     * compare against null without throwing.
     */
    private fun VideoDetailActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    private fun VideoDetailActivity.player() = findViewById<FrameLayout>(R.id.fl_player).getChildAt(0) as VideoView<*>

    private fun VideoDetailActivity.click(id: Int) {
        findViewById<View>(id).performClick()
    }

    /**
     * The id of the nav_host controller's current destination, compared with graph ids such as
     * R.id.video_detail.
     */
    private fun VideoDetailActivity.destination() = Navigation.findNavController(this, R.id.nav_host).currentDestination!!.id

    private fun received(path: String) = apiServer.server.received().filter { it.path == path }

    @Test
    fun openShowsTheDetailAndCountsTheViewOnce() {
        val activity = open()
        assertEquals("8.6分", activity.text(R.id.tv_score))
        assertEquals("2024 | 剧情 | 大陆", activity.text(R.id.tv_video_type))
        assertEquals("1", activity.text(R.id.tv_video_top))
        assertEquals("收藏", activity.text(R.id.tv_coll))
        assertEquals("+ 在追", activity.text(R.id.tv_watch_video))
        // 三集加两条线路
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.rv_set).adapter!!.itemCount)
        // 同类（电影）的另两部
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rv_relevant).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<RecyclerView>(R.id.rv_recommend).visibility)
        // One request and a stored counter of 1 show that opening the screen counts the view once.
        assertEquals(1, received("api/videoviews/1").size)
        assertEquals(1, data.getAsJsonObject("videoViews").get("1").asInt)
    }

    @Test
    fun shareButtonOffersThePlatformsAndCopiesTheLink() {
        // Adds a shareUrl to the app config before opening; item 2 of the share dialog copies a
        // link that starts with it.
        apiServer.loadAppConfig { addProperty("shareUrl", "https://share.example.com/v") }
        val activity = open()
        activity.click(R.id.fl_share)
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(2)
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.startsWith("https://share.example.com/v"))
    }

    @Test
    fun playsFirstEpisodeThenTheChosenOneSavesTheRecordAndResumesFromIt() {
        signIn()
        val activity = open()
        val player = activity.player()
        idleUntil { player.currentPlayState == VideoView.STATE_PLAYING }
        assertTrue(player.url.endsWith("media/1-1-1.mp4"))

        val set = activity.findViewById<RecyclerView>(R.id.rv_set)
        // rv_set holds the three episodes at positions 0 to 2 and the two lines at 3 and 4;
        // position 1 is episode 2.
        set.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { player.currentPlayState == VideoView.STATE_PLAYING }
        assertTrue(player.url.endsWith("media/1-1-2.mp4"))

        // 第二条线路：打开它的选集页，点第二集
        set.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        idleUntil { activity.findViewById<RecyclerView>(R.id.rv_episodes)?.findViewHolderForAdapterPosition(1) != null }
        assertEquals(R.id.video_set, activity.destination())
        assertEquals("山河远行 · 线路二", activity.text(R.id.tv_title))
        activity.findViewById<RecyclerView>(R.id.rv_episodes).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { player.url.endsWith("media/1-2-2.mp4") && activity.destination() == R.id.video_detail }
        assertTrue(player.url.endsWith("media/1-2-2.mp4"))

        // 切换剧集时保存了上一集的记录；离开时保存当前这一集
        shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofSeconds(5))
        controller.pause().resume()
        idleUntil { data.getAsJsonArray("histories").any { it.asJsonObject.get("playLine").asInt == 1 } }
        val record = data.getAsJsonArray("histories").single().asJsonObject
        assertEquals(1, record.get("vodId").asInt)
        assertEquals(1, record.get("playLine").asInt)
        assertEquals(1, record.get("serial").asInt)
        assertTrue(record.get("duration").asLong >= 4)

        // 再次打开：从记录的线路、剧集与位置接着播
        val resumed = open().player()
        idleUntil { resumed.currentPlayState == VideoView.STATE_PLAYING }
        assertTrue(resumed.url.endsWith("media/1-2-2.mp4"))
        // Reopening resumes at the saved line and episode, and at a position in milliseconds of at
        // least duration × 1000.
        assertTrue(resumed.currentPosition >= record.get("duration").asLong * 1000)
    }

    @Test
    fun everySeededVideoPlaysItsFirstEpisode() {
        // Every video in the seed data must start playing its own "<id>-1-1.mp4"; the url is the
        // failure message.
        data.getAsJsonArray("videos").map { it.asJsonObject.get("id").asString }.forEach { id ->
            val player = start(id).player()
            idleUntil { player.currentPlayState == VideoView.STATE_PLAYING }
            assertTrue(player.url, player.url.endsWith("media/$id-1-1.mp4"))
        }
    }

    @Test
    fun playerControlsPauseResumeAndSeek() {
        val player = open().player()
        idleUntil { player.currentPlayState == VideoView.STATE_PLAYING }
        // Searches all descendants of the player's controller for its single VodControlView; the
        // first ImageView in that bar is the play/pause button.
        val bar = player.videoController.views().filterIsInstance<VodControlView>().single().views()
        val play = bar.filterIsInstance<ImageView>().first()
        play.performClick()
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
        play.performClick()
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)

        val seekBar = bar.filterIsInstance<SeekBar>().single()
        // Sets progress to 500 and calls the stop-tracking callback directly. The seek is expected
        // to land at or past half of VideoView.DURATION.
        seekBar.progress = 500
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertTrue(player.currentPosition >= VideoView.DURATION / 2)
    }

    /** 所有子孙 view */
    private fun View.views(): List<View> =
        if (this is ViewGroup) (0 until childCount).flatMap { listOf(getChildAt(it)) + getChildAt(it).views() } else emptyList()

    @Test
    fun videoWithDownloadsOffShowsTheDisabledDownloadButton() {
        // Video 7 has downloads turned off, so its button is disabled, while video 1's is enabled.
        val activity = start("7")
        idleUntil { activity.text(R.id.tv_title) == "归途" }
        assertFalse(activity.findViewById<View>(R.id.fl_download).isEnabled)
        assertTrue(open().findViewById<View>(R.id.fl_download).isEnabled)
    }

    @Test
    fun followTogglesButtonStandInAndPushTag() {
        val signedOut = open()
        signedOut.click(R.id.tv_watch_video)
        // Signed out, following opens LoginActivity instead of changing anything.
        assertEquals(LoginActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component!!.className)

        signIn()
        val activity = open()
        activity.click(R.id.tv_watch_video)
        idleUntil { activity.text(R.id.tv_watch_video) == "已追" }
        assertEquals("已追", activity.text(R.id.tv_watch_video))
        // Following stores user 1 under video 1 and adds the "vod_1" push tag; unfollowing removes
        // both.
        assertTrue(data.getAsJsonObject("videoFollows").getAsJsonArray("1").contains(com.google.gson.JsonPrimitive(1)))
        assertTrue("vod_1" in PushTagManager.getTags())

        activity.click(R.id.tv_watch_video)
        idleUntil { activity.text(R.id.tv_watch_video) == "+ 在追" }
        assertEquals(0, data.getAsJsonObject("videoFollows").getAsJsonArray("1").size())
        assertFalse("vod_1" in PushTagManager.getTags())
    }

    @Test
    fun collectAlsoFollowsAndLikeMovesTheCount() {
        signIn()
        val activity = open()
        activity.click(R.id.fl_coll)
        // Collecting also sets the follow button to "已追", so the wait covers both labels.
        idleUntil { activity.text(R.id.tv_coll) == "取消收藏" && activity.text(R.id.tv_watch_video) == "已追" }
        assertEquals(1, data.getAsJsonArray("videoCollects").size())
        assertEquals("已追", activity.text(R.id.tv_watch_video))

        activity.click(R.id.fl_coll)
        idleUntil { activity.text(R.id.tv_coll) == "收藏" }
        assertEquals(0, data.getAsJsonArray("videoCollects").size())

        activity.click(R.id.rl_video_top)
        // Liking moves the count from 1 to 2 and selects the icon. Unliking returns it to 1, and
        // one stored liker remains: the one the count started with.
        idleUntil { activity.text(R.id.tv_video_top) == "2" }
        assertTrue(activity.findViewById<View>(R.id.iv_video_top).isSelected)
        activity.click(R.id.rl_video_top)
        idleUntil { activity.text(R.id.tv_video_top) == "1" }
        assertEquals(1, data.getAsJsonObject("videoTops").getAsJsonArray("1").size())
    }

    @Test
    fun summaryAndFeedbackPagesOpenAndFeedbackIsSent() {
        val activity = open()
        activity.click(R.id.tv_summary)
        // The summary page loads its content after navigation, so the wait also needs tv_blurb to
        // exist.
        idleUntil { activity.destination() == R.id.video_summary && activity.text(R.id.tv_blurb) != null }
        assertEquals("一段关于远行的故事。", activity.text(R.id.tv_blurb))
        assertEquals("导演：王导", activity.text(R.id.tv_director))
        activity.onBackPressed()
        idleUntil { activity.destination() == R.id.video_detail && activity.findViewById<View>(R.id.fl_feedback) != null }

        activity.click(R.id.fl_feedback)
        idleUntil { (activity.findViewById<RadioGroup>(R.id.rg_types)?.childCount ?: 0) == 3 }
        val types = activity.findViewById<RadioGroup>(R.id.rg_types)
        (types.getChildAt(1) as RadioButton).isChecked = true
        activity.findViewById<TextView>(R.id.et_content).text = "卡住了"
        activity.click(R.id.tv_submit)
        // Submitting stores the feedback and navigates back to the detail.
        idleUntil { data.getAsJsonArray("feedbacks").size() == 1 && activity.destination() == R.id.video_detail }
        val feedback = data.getAsJsonArray("feedbacks")[0].asJsonObject
        assertEquals("卡住了", feedback.get("content").asString)
        assertEquals(2, feedback.get("types").asInt)
        assertEquals(1, feedback.get("videoId").asInt)
    }

    @Test
    fun summaryTappedBeforeTheDetailArrivesStaysOnTheDetail() {
        val answer = CountDownLatch(1)
        // Holds the detail request until the latch opens, then fails it with 404, so the summary
        // is tapped while no detail has arrived.
        apiServer.server.route("GET", "static/video/detail/{id}.json") {
            answer.await(10, TimeUnit.SECONDS)
            throw ApiServer.ApiError.of(404, "not found")
        }
        val activity = start("1")
        activity.click(R.id.tv_summary)
        answer.countDown()
        // The tap before the detail arrives must not leave video_detail.
        assertEquals(R.id.video_detail, activity.destination())
    }

    @Test
    fun downloadedEpisodeCompletesAndPlaysFromTheFile() {
        signIn()
        val activity = open()
        activity.click(R.id.fl_download)
        // The download button opens the video_download page; its first entry is episode 1 on the
        // first line.
        idleUntil { activity.findViewById<RecyclerView>(R.id.rv_episodes)?.findViewHolderForAdapterPosition(0) != null }
        assertEquals(R.id.video_download, activity.destination())
        val episodes = activity.findViewById<RecyclerView>(R.id.rv_episodes)
        episodes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val state = {
            // 列表在下一帧重新绑定
            shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofMillis(50))
            episodes.getChildAt(0).findViewById<TextView>(R.id.tv_state).text.toString()
        }
        idleUntil { state() == "已下载" }
        assertEquals("已下载", state())

        activity.onBackPressed()
        activity.play(0, 0)
        val url = activity.player().url
        assertTrue(url.startsWith("file:"))
        assertEquals("episode 1-1-1.mp4", File(Uri.parse(url).path!!).readText())
    }

    @Test
    fun inviteOpensPopularizeAndDetailAdStaysHidden() {
        // Ads are turned on in the config, but the detail screen's ad container still stays GONE.
        apiServer.loadAppConfig { addProperty("adVisible", true) }
        val activity = open()
        assertEquals(View.GONE, activity.findViewById<ViewGroup>(R.id.fl_adv_container).visibility)
        activity.click(R.id.tv_invite)
        assertEquals(PopularizeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
