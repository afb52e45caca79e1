/*
 * Drives the HTTP stack built by RetrofitFactory against the in-process API server that
 * ApiServerRule provides. Each test signs a user into GlobalData, makes calls through
 * UserLevelApi, UserApi or the shared HttpClients client, then checks what the server recorded
 * (received requests, its data store) or client-side state (URLConfig, User.isLogin, TimeUtil).
 * The areas covered are common headers, the Authorization header, session cookies, form fields
 * sent as JSON, an image sent as a data URI, sign-out on 401, failover to a backup host and server
 * time sync. URLConfig.mainBackupUrl is static, so tearDown resets it after each test.
 */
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
import com.lanlatra.video.api.user.UserApi
import com.sun.net.httpserver.HttpServer
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApiHttpStackTest {
    @get:Rule
    val apiServer = ApiServerRule()
    /**
     * A getter, so each use reads the server the rule currently holds.
     */
    private val server get() = apiServer.server

    @After
    fun tearDown() {
        // Set by the failover test; left in place it would leak into later tests that share the
        // static URLConfig.
        URLConfig.mainBackupUrl = null
    }

    private fun api() = RetrofitFactory.getRetrofit(URLConfig.URL_API).create(UserLevelApi::class.java)

    /**
     * The token given here is what the Authorization header check reads back as "Bearer <token>".
     */
    private fun signIn(token: String) = GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken(token) })

    @Test
    fun requestCarriesCommonHeadersCookieAndJsonBody() {
        signIn("token-user-1")
        // The sign is built from a PlayTimePostInfo holding the same package name and 90 minutes
        // as the call below, so both sides sign the same values.
        val sign = SignUtils.sign(PlayTimePostInfo().apply { setPackageName("com.lanlatra.video"); setPlayTime(90) }, Native.a())
        val level = api().postMemberLevel("com.lanlatra.video", sign, 90, "1700000000").blockingFirst()
        api().getLevelInfo().blockingFirst()

        assertEquals(2, level.data.level)
        // Destructures the first two recorded requests whose path contains "level", in call order:
        // the POST from postMemberLevel, then the GET from getLevelInfo.
        val (post, get) = server.received().filter { it.path.contains("level") }
        assertEquals("Bearer token-user-1", post.header("Authorization"))
        for (name in listOf("versionNumber", "versionName", "device", "appId", "platformId")) {
            // Header names are matched ignoring case, as HTTP header names are case-insensitive;
            // the name is the failure message.
            assertTrue(name, post.headers.keys.any { it.equals(name, true) })
        }
        // form fields arrive as JSON, the int staying a number
        assertTrue(post.header("Content-Type")!!.startsWith("application/json"))
        assertEquals(90, post.json().get("minutes").asInt)
        // The first argument of postMemberLevel arrives under the JSON key "device".
        assertEquals("com.lanlatra.video", post.json().get("device").asString)
        // the session cookie set on the first answer is sent back
        assertTrue(get.header("Cookie")!!.startsWith("session="))
    }

    @Test
    fun anotherCookieKeepsTheSessionCookie() {
        signIn("token-user-1")
        // This first call leaves the server's session cookie in the client's cookie store.
        api().getLevelInfo().blockingFirst()
        // another host sets a cookie of its own
        val other = HttpServer.create(InetSocketAddress("127.0.0.2", 0), 0).apply {
            // Answers 204 with a length of -1, meaning no body, after setting its own cookie.
            createContext("/") { it.responseHeaders.add("Set-Cookie", "theme=dark; Path=/"); it.sendResponseHeaders(204, -1); it.close() }
            start()
        }
        try {
            // Goes through HttpClients.getClient(), so the cookie from the other host is handled
            // by the same client as the API calls.
            HttpClients.getClient().newCall(Request.Builder().url("http://127.0.0.2:${other.address.port}/").build()).execute().close()
        } finally {
            // Stopped in finally so the extra server is shut even if the call throws.
            other.stop(0)
        }
        api().getLevelInfo().blockingFirst()

        // Gathers every Cookie header value of the last request, with the name matched ignoring
        // case; flatten joins the value lists of headers that repeat.
        val cookies = server.received().last().headers.filterKeys { it.equals("Cookie", true) }.values.flatten()
        assertTrue(cookies.toString(), cookies.any { it.startsWith("session=") })
    }

    @Test
    fun imageAfterAnEmptyFieldIsSentAsItsDataUri() {
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png")
        // The PNG comes from a test resource and is written into the app's cache dir as the file
        // to upload.
        image.writeBytes(javaClass.getResourceAsStream("/apiserver/cover.png")!!.use { it.readBytes() })
        // a signed-out user has no member id: that field is left out of the form
        RetrofitFactory.getRetrofit(URLConfig.URL_API).create(UserApi::class.java)
            .submitFeedback("1.0", "device", "model", "14", null, "it stalls", "13800000000", image)
            .timeout(20, TimeUnit.SECONDS).blockingFirst()

        // The feedback just submitted is the last entry in the server's feedbacks array.
        val sent = server.data().getAsJsonArray("feedbacks").last().asJsonObject
        assertTrue(sent.get("image").asString.startsWith("data:image/png;base64,"))
    }

    @Test
    fun unauthorizedSignsTheUserOut() {
        signIn("expired-token")
        // runCatching keeps the exception thrown by blockingFirst instead of failing the test
        // there.
        val response = runCatching { api().getLevelInfo().blockingFirst() }
        // Lets work posted to the main looper in response to the 401 run before User.isLogin() is
        // read.
        ShadowLooper.idleMainLooper()

        assertTrue(response.isFailure)
        assertFalse(User.isLogin())
    }

    @Test
    fun failingMainHostIsRetriedOnBackupHost() {
        signIn("token-user-2")
        // The backup points at the real server, while the main URL below is moved to a loopback
        // address where the connection fails.
        URLConfig.mainBackupUrl = server.baseUrl
        // 127.0.0.2 is loopback too, but nothing listens there on the server's port
        URLConfig.baseUrl = server.baseUrl.replace("127.0.0.1", "127.0.0.2")

        // Level 2 can only come from the real server, so the request reached it through the
        // backup; mainBackupUsed records that switch.
        assertEquals(2, api().getLevelInfo().blockingFirst().data.level)
        assertTrue(URLConfig.mainBackupUsed)
    }

    @Test
    fun responseDateSyncsServerTime() {
        // Pushing the synced time an hour ahead means the bound below holds only if the response
        // resynced the clock; 1500 ms allows for the whole-second Date plus elapsed time.
        TimeUtil.syncServerTime(System.currentTimeMillis() + 3_600_000)
        signIn("token-user-1")
        api().getLevelInfo().blockingFirst()
        // the server's clock is this machine's: the hour of offset is gone (Date has whole seconds)
        assertTrue(Math.abs(TimeUtil.currentTime() - System.currentTimeMillis()) < 1500)
    }
}
