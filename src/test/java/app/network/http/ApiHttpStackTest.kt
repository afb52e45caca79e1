package app.network.http

import apiserver.ApiServerRule
import app.core.data.net.RetrofitFactory
import app.userlevel.UserLevelApi
import cn.fxlcy.anative.Native
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.util.SignUtils
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.bean2.PlayTimePostInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ApiHttpStackTest {
    @get:Rule
    val apiServer = ApiServerRule()
    private val server get() = apiServer.server

    @After
    fun tearDown() {
        URLConfig.mainBackupUrl = null
    }

    private fun api() = RetrofitFactory.getRetrofit(URLConfig.URL_API).create(UserLevelApi::class.java)

    private fun signIn(token: String) = GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken(token) })

    @Test
    fun requestCarriesCommonHeadersCookieAndJsonBody() {
        signIn("token-user-1")
        val sign = SignUtils.sign(PlayTimePostInfo().apply { setPackageName("com.lanlatra.video"); setPlayTime(90) }, Native.a())
        val level = api().postMemberLevel("com.lanlatra.video", sign, 90, "1700000000").blockingFirst()
        api().getLevelInfo().blockingFirst()

        assertEquals(2, level.data.level)
        val (post, get) = server.received().filter { it.path.contains("level") }
        assertEquals("Bearer token-user-1", post.header("Authorization"))
        for (name in listOf("versionNumber", "versionName", "device", "appId", "platformId")) {
            assertTrue(name, post.headers.keys.any { it.equals(name, true) })
        }
        // form fields arrive as JSON, the int staying a number
        assertTrue(post.header("Content-Type")!!.startsWith("application/json"))
        assertEquals(90, post.json().get("minutes").asInt)
        assertEquals("com.lanlatra.video", post.json().get("device").asString)
        // the session cookie set on the first answer is sent back
        assertTrue(get.header("Cookie")!!.startsWith("session="))
    }

    @Test
    fun unauthorizedSignsTheUserOut() {
        signIn("expired-token")
        val response = runCatching { api().getLevelInfo().blockingFirst() }
        ShadowLooper.idleMainLooper()

        assertTrue(response.isFailure)
        assertFalse(User.isLogin())
    }

    @Test
    fun failingMainHostIsRetriedOnBackupHost() {
        signIn("token-user-2")
        URLConfig.mainBackupUrl = server.baseUrl
        // 127.0.0.2 is loopback too, but nothing listens there on the server's port
        URLConfig.baseUrl = server.baseUrl.replace("127.0.0.1", "127.0.0.2")

        assertEquals(2, api().getLevelInfo().blockingFirst().data.level)
        assertTrue(URLConfig.mainBackupUsed)
    }

    @Test
    fun responseDateSyncsServerTime() {
        TimeUtil.syncServerTime(System.currentTimeMillis() + 3_600_000)
        signIn("token-user-1")
        api().getLevelInfo().blockingFirst()
        // the server's clock is this machine's: the hour of offset is gone (Date has whole seconds)
        assertTrue(Math.abs(TimeUtil.currentTime() - System.currentTimeMillis()) < 1500)
    }
}
