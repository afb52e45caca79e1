/*
 * Robolectric tests cover work that runs away from any screen: play-time reporting with a signed
 * request, usage statistics, a remote config cached until an expiry, the ad-free timer and
 * notification marking through VideoPlayerControls, push topics built from followed videos,
 * handing links to other apps, and third-party startup that waits for the user agreement. Each
 * test starts signed out, and signIn puts a User with token "token-user-<id>" straight into
 * GlobalData; the tests then expect the requests that follow from that. received(path) filters the
 * API server's request log. Checks that nothing was sent sleep 300 ms first, while checks for a
 * request wait with idleUntil.
 */
package com.lanlatra.video.task

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.FrameLayout
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules_player.R
import org.robolectric.Robolectric
import java.time.Duration
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import app.playtime.addAccumulatedPlayTime
import app.share.VideoPlayerControls
import app.statistics.StatKeys
import app.statistics.StatisticsTracker
import app.statistics.UsageReporter
import app.userlevel.LogReportPresenter
import app.webbrowser.openInExternalApp
import com.google.gson.JsonArray
import com.lanlatra.basic.app.AppInitializer
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.basic.util.LogUtils
import com.lanlatra.bean.UserLevel
import com.lanlatra.push.PushManager
import com.lanlatra.video.modules.user.activity.LoginActivity
import com.tencent.mmkv.MMKV
import core.store.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import thirdparty.sdk.core.ThirdPartySdk

@RunWith(RobolectricTestRunner::class)
class BackgroundServicesTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * A getter, so every use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signOut() {
        GlobalData.getInstance().clear(User::class.java)
    }

    /**
     * Skips the login screen: putting a User into GlobalData is what the tests count as signing
     * in.
     */
    private fun signIn(id: Int) = GlobalData.getInstance().put(User::class.java, User().apply { this.id = id; setToken("token-user-$id") })

    private fun received(path: String) = apiServer.server.received().filter { it.path == path }

    @Test
    fun playedMinutesArePostedSignedAndLevelStored() {
        val mmkv = MMKV.defaultMMKV()
        // 播放器写入的累计时长：150 s 为 2 分钟，151 s 余下超过 30 s 记 3 分钟
        addAccumulatedPlayTime(100_000)
        // 100 000 + 50 000 ms is 150 s, which counts as 2 whole minutes.
        addAccumulatedPlayTime(50_000)
        assertEquals(2, UsageReporter.getAccumulatedMinutes())
        addAccumulatedPlayTime(1_000)
        // Still signed out, so going to the background must post nothing to api/member/level.
        UsageReporter.onBackground()
        Thread.sleep(300)
        assertTrue(received("api/member/level").isEmpty())

        signIn(2)
        UsageReporter.onBackground()
        // Waits until the stored play time is reset to 0, which follows the upload; the default -1
        // keeps a missing key from passing early.
        idleUntil { mmkv.decodeLong("video_accumulation_play_time", -1) == 0L }
        val post = received("api/member/level").single()
        // The 151 s accumulated above are sent as 3 minutes.
        assertEquals("3", post.param("minutes"))
        // SignUtils：packageName=…&playTime=3&key=签名密钥 的 MD5
        val signed = "packageName=${app.packageName}&playTime=3&key=stand-in-sign-key"
        // The expected signature is the MD5 of the signed string as lowercase hex, padded with
        // leading zeros to 32 characters so a small digest still compares equal.
        assertEquals(java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(signed.toByteArray())).toString(16).padStart(32, '0'),
            post.param("sign"))
        // The member level the server returns is stored in GlobalData as a UserLevel.
        assertEquals(2, GlobalData.getInstance().get(UserLevel::class.java)!!.level)
        // The server keeps its own minute total on the member record at index 1 of users.
        assertEquals(153, apiServer.server.data().getAsJsonArray("users")[1].asJsonObject["minutes"].asInt)
    }

    @Test
    fun detailPlayerAddsPlayedTime() {
        // The app config is loaded first, before the detail screen is built.
        apiServer.loadAppConfig()
        val intent = Intent(app, VideoDetailActivity::class.java).putExtra("video_id", "1")
        val controller = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup()
        val player = controller.get().findViewById<FrameLayout>(R.id.fl_player).getChildAt(0) as VideoView<*>
        idleUntil { player.currentPlayState == VideoView.STATE_PLAYING }
        // Advances the main looper by 20 s of simulated time while the player is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        player.pause()
        // 20 s of playing must be recorded as 20 000 to 21 000 ms; the extra second allows for
        // time counted around start and pause.
        assertTrue(MMKV.defaultMMKV().decodeLong("video_accumulation_play_time", 0L) in 20_000L..21_000L)
        controller.pause().stop().destroy()
    }

    @Test
    fun usageEventsAreReportedOnceEach() {
        val reports = apiServer.server.data().getAsJsonArray("logReports")
        // Reads the report types under the server data lock, since the server appends to
        // logReports while the app runs.
        fun types() = synchronized(apiServer.server.data()) { reports.map { it.asJsonObject["type"].asString } }
        StatisticsTracker.onLaunch()
        // 首次启动的第一个界面：还没有使用结束时间，不报 start
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        // First launch: waits until the first-install time is stored and two reports exist.
        idleUntil { Prefs.getLong("FIRST-INSTALL-BOOT") != 0L && types().size == 2 }
        StatisticsTracker.onLaunch()
        // 离开 60 s 后回来；累计使用 40 s
        Prefs.put(StatKeys.getUsageEndKey(), System.currentTimeMillis() - 60_000)
        StatisticsTracker.accumulateDuration(40_000)
        // The end time is written again after accumulateDuration, so onAppStart reads an end 60 s
        // in the past whatever accumulateDuration stored.
        Prefs.put(StatKeys.getUsageEndKey(), System.currentTimeMillis() - 60_000)
        StatisticsTracker.onAppStart()
        idleUntil { types().size == 4 }
        // Sleeping and then draining the main looper gives any duplicate report time to arrive
        // before the exact list is checked.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // Sorting makes the check independent of the order in which the asynchronous reports land.
        assertEquals(listOf("active", "add", "start", "time"), types().sorted())
        val time = reports.map { it.asJsonObject }.single { it["type"].asString == "time" }
        assertEquals(40, time["duration"].asInt)
        // The time report carries the 40 s accumulated above and a 32-character requestId.
        assertEquals(32, time["requestId"].asString.length)
    }

    @Test
    fun keepConfigIsFetchedOnlyAfterExpiry() {
        // An expiry one minute ahead means the config is still fresh, so fetchCd must not request
        // it.
        Prefs.put("Dir.CD", System.currentTimeMillis() + 60_000)
        LogReportPresenter().fetchCd()
        Thread.sleep(300)
        assertTrue(received("keep/buly.ini").isEmpty())

        // An expiry 1 ms in the past makes the next fetchCd download the config.
        Prefs.put("Dir.CD", System.currentTimeMillis() - 1)
        LogReportPresenter().fetchCd()
        idleUntil { Prefs.getString("Dir.MAP") != null }
        // The request must carry a User-Agent beginning with "Android//".
        assertTrue(received("keep/buly.ini").single().header("User-Agent")!!.startsWith("Android//"))
        assertTrue(Prefs.getString("Dir.MAP")!!.contains("keep-1"))
        val expiry = Prefs.getLong("Dir.CD") - System.currentTimeMillis()
        // The new expiry lies about one hour ahead; the 10 s window allows for the time the test
        // itself takes.
        assertTrue(expiry in 3_590_000..3_600_000)
        // 冷却未到期：剩下的 3600 s 不到存标记的门槛
        LogReportPresenter().fetchCd()
        // Dir.TAG stays unset after this third call.
        assertNull(Prefs.getString("Dir.TAG"))
    }

    @Test
    fun adFreeTimerLogoutAndMarkRead() {
        val service = ServiceLocator.getService(VideoPlayerControls::class.java)!!
        // The ad timer started 30 s ago; with no max stored, progress reads 40.
        Prefs.put("key_time_ad", System.currentTimeMillis() - 30_000)
        assertEquals(40, service.getProgress())
        Prefs.put("key_time_ad_max", 100)
        // Once the max is 100, the same 30 s gives 70: both readings are 30 below a max, 70 and
        // then 100.
        assertEquals(70, service.getProgress())
        service.setVolume(200)
        service.setMax((System.currentTimeMillis() / 1000 - 50).toInt())
        // setMax gets a time in epoch seconds 50 s in the past, and 150 is the volume 200 minus
        // those 50 s.
        assertEquals(150, service.getMax())

        signIn(1)
        // The ids go out unchanged as the ids parameter, and the server then marks notification 1
        // of its list as read.
        service.setTitle("1,2")
        idleUntil { received("api/notificationmultiread").isNotEmpty() }
        assertEquals("1,2", received("api/notificationmultiread").single().param("ids"))
        idleUntil { apiServer.server.data().getAsJsonArray("notifications")[1].asJsonObject["isRead"].asInt == 1 }

        // reset signs the user out and starts LoginActivity with is_login true and
        // FLAG_ACTIVITY_CLEAR_TASK set, which the last asserts check.
        service.reset()
        assertFalse(User.isLogin())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        assertTrue(intent.getBooleanExtra("is_login", false))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun followedVideosBecomePushTopics() {
        synchronized(apiServer.server.data()) {
            // Seeds the server so that video 3 is followed by member 1.
            apiServer.server.data().getAsJsonObject("videoFollows").add("3", JsonArray().apply { add(1) })
        }
        signIn(1)
        // Signing in fetches the follow list and subscribes to a topic named after each video id,
        // here vod_3.
        idleUntil { "vod_3" in PushManager.getTopics() }
        assertTrue(MMKV.defaultMMKV().decodeBool("video_watch_ids_sync", false))
        assertEquals(1, received("api/member/followList").size)

        GlobalData.getInstance().clear(User::class.java)
        // The default true makes this pass only if clearing the user actually stored false.
        assertFalse(MMKV.defaultMMKV().decodeBool("video_watch_ids_sync", true))
        // 会员 2 打开了全部推送
        signIn(2)
        idleUntil { PushManager.isSubscribedAll() }
        // Member 2 ends subscribed to all, and the follow list is not requested again: the count
        // stays at 1.
        assertEquals(1, received("api/member/followList").size)
    }

    @Test
    fun externalLinksOnlyHandOutOtherSchemes() {
        // http, https and file links return false; other schemes and null return true.
        assertFalse(openInExternalApp(app, "https://example.com/a"))
        assertFalse(openInExternalApp(app, "http://example.com/a"))
        assertFalse(openInExternalApp(app, "file:///sdcard/a.html"))
        assertTrue(openInExternalApp(app, "weixin://dl/business"))
        assertTrue(openInExternalApp(app, null))
        // 装有能打开该链接的应用时交给它
        val wechat = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        // Registers an activity with a VIEW filter for the weixin scheme, so the link has an app
        // to go to and is started with the URL as its data.
        shadowOf(app.packageManager).addActivityIfNotPresent(wechat)
        shadowOf(app.packageManager).addIntentFilterForActivity(wechat, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("weixin")
        })
        assertTrue(openInExternalApp(app, "weixin://dl/business"))
        assertEquals("weixin://dl/business", shadowOf(app).nextStartedActivity?.dataString)
    }

    @Test
    fun startupInitialisesThirdPartyOnlyAfterAgreement() {
        // App 启动时已加载插件：X5 替身报告使用系统 WebView
        assertTrue(ShadowLog.getLogsForTag(LogUtils.TAG).any { it.msg == "initX5Environment onViewInitFinished:false" })
        // Resetting the flag makes init run again; without the agreement it must leave the SDK
        // init count unchanged.
        AppInitializer.isInitialized = false
        val before = ThirdPartySdk.getInitCount()
        AppInitializer.init(app)
        assertEquals(before, ThirdPartySdk.getInitCount())
        MMKV.defaultMMKV().encode("user_agreement", 1)
        AppInitializer.init(app)
        AppInitializer.init(app)
        // After the agreement is stored, two further init calls raise the count by exactly one.
        assertEquals(before + 1, ThirdPartySdk.getInitCount())
        assertTrue(AppInitializer.isInitialized)
    }
}
