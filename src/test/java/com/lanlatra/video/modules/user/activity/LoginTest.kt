/*
 * Robolectric tests drive the SMS sign-in of LoginActivity against the API server that
 * ApiServerRule runs in-process, then check what the rest of the app sees: the stored User, the Me
 * tab of MainActivity, logout and a profile update. Each test starts signed out, because the
 * @Before clears User from the GlobalData singleton. The private helpers must run in order:
 * requestCode types the phone number and waits for the sent toast, then login enters a code, and
 * signIn chains both and waits until the screen finishes. Every asynchronous result is awaited
 * with idleUntil before it is asserted.
 */
package com.lanlatra.video.modules.user.activity

import apiserver.idleUntil
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import apiserver.ApiServerRule
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.video.modules.index.MainActivity
import com.lanlatra.video.modules.index.MainActivityTest
import com.lanlatra.video.modules.user.bean.PersonalExtraBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.video.user.api.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * Phone number used for every request; the nickname "用户1234" asserted later carries its last
     * four digits.
     */
    private val phone = "13800001234"

    @Before
    fun signOut() {
        // GlobalData is a process-wide singleton, so a User left by an earlier test would make
        // User.isLogin() true from the start.
        GlobalData.getInstance().clear(User::class.java)
    }


    /** The code the stand-in "sent" to [mobile], or null. */
    private fun sentCode(mobile: String): String? =
        apiServer.server.data().getAsJsonObject("smsCodes")?.get(mobile)?.asString

    private fun LoginActivity.requestCode(): String {
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<TextView>(R.id.tv_send_code).performClick()
        // Waits for the toast that confirms the code was sent, and only then checks that the POST
        // to sendSmsVerifyCode reached the server.
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        assertTrue(apiServer.server.received().any { it.method == "POST" && it.path == "sendSmsVerifyCode" })
        // The !! fails the test if the server stored no code for this phone.
        return sentCode(phone)!!
    }

    private fun LoginActivity.login(code: String) {
        findViewById<EditText>(R.id.et_code).setText(code)
        findViewById<TextView>(R.id.tv_login).performClick()
    }

    private fun signIn(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.login(activity.requestCode())
        // LoginActivity finishing is the only sign of a successful login that the helper waits on.
        idleUntil { activity.isFinishing }
        return activity
    }

    @Test
    fun loginWithSmsCodeStoresUserAndMeTabShowsIt() {
        val activity = signIn()
        assertTrue(activity.isFinishing)
        assertTrue(User.isLogin())
        assertEquals("用户1234", User.getInstance().nickname)
        // The last login request is taken, so repeated attempts cannot hide the body of the one
        // that signed in.
        val login = apiServer.server.received().last { it.path == "login" }
        assertEquals(phone, login.json().get("mobile").asString)
        // Device registration follows the login asynchronously, so the test waits for it instead
        // of checking the log right away.
        idleUntil { apiServer.server.received().any { it.path == "api/v2/device/registration" } }
        assertTrue(apiServer.server.received().any { it.path == "api/v2/device/registration" })

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab index 3 is the one whose visible texts show either the nickname or "点击登录" in these
        // tests.
        main.setCurrentTab(3)
        idleUntil { "用户1234" in MainActivityTest.visibleTexts(main) }
        assertTrue("用户1234" in MainActivityTest.visibleTexts(main))
    }

    @Test
    fun wrongCodeShowsErrorAndStays() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val code = activity.requestCode()
        // Picks a code sure to differ from the real one: 000000 unless the sent code is 000000
        // itself, in which case 111111.
        activity.login(if (code == "000000") "111111" else "000000")
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // The error toast must be shown, the screen must stay open and no User may be stored.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(User.isLogin())
    }

    @Test
    fun meTabShowsTheSignInOnReturnAndTheSignOutAfter401() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.setCurrentTab(3)
        idleUntil { "点击登录" in MainActivityTest.visibleTexts(main) }
        main.findViewById<TextView>(com.lanlatra.video.modules_index.R.id.tv_nickname).performClick()
        // Clicking the nickname only records the Intent in the shadow application, so the test
        // builds LoginActivity from that Intent itself.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Pausing before login and resuming after it acts out leaving the Me tab and coming back,
        // which the test expects to refresh the nickname.
        controller.pause()
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.login(login.requestCode())
        idleUntil { login.isFinishing }
        controller.resume()
        idleUntil { "用户1234" in MainActivityTest.visibleTexts(main) }
        assertTrue("用户1234" in MainActivityTest.visibleTexts(main))

        // the server ends the session: re-entering the tab gets a 401, which signs out
        synchronized(apiServer.server.data()) {
            // Server data is read and changed under its own lock; replacing the stored token means
            // the client's token no longer matches.
            apiServer.server.data().getAsJsonArray("users").map { it.asJsonObject }
                .first { it.get("mobile")?.asString == phone }.addProperty("token", "token-ended")
        }
        main.setCurrentTab(0)
        (main.findViewById<View>(com.lanlatra.video.modules_index.R.id.bvb) as ViewGroup).getChildAt(3).performClick()
        idleUntil { "点击登录" in MainActivityTest.visibleTexts(main) }
        assertTrue("点击登录" in MainActivityTest.visibleTexts(main))
        assertFalse(User.isLogin())
    }

    @Test
    fun logoutClearsTheUser() {
        signIn()
        assertTrue(User.isLogin())
        // Holds the response set by the observer callback so the idleUntil loop can poll for it.
        val response = AtomicReference<BaseResponse<Void>>()
        UserRepository().logout(createObserver<BaseResponse<Void>>(onResponseSuccess = { response.set(it) }))
        idleUntil { response.get() != null }
        assertTrue(apiServer.server.received().any { it.method == "POST" && it.path == "logout" })
        assertFalse(User.isLogin())
        // Logout must remove the User from GlobalData entirely, not just leave a signed-out copy.
        assertNull(GlobalData.getInstance().get(User::class.java))
    }

    @Test
    fun profileUpdateWithAvatarIsStoredAndShownOnTheMemberPage() {
        signIn()
        val avatar = File(RuntimeEnvironment.getApplication().cacheDir, "avatar.png")
        // A real 4×4 PNG file gives updateUserInfo an avatar it can read and send.
        avatar.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val settings = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        settings.updateUserInfo(avatar, "新昵称", 1, "2000-01-01", "爱看片", 0, PersonalExtraBean())
        idleUntil { User.getInstance().nickname == "新昵称" }
        val update = apiServer.server.received().last { it.path == "updateprofile" }
        // The avatar travels inside the JSON body as a base64 PNG data URI.
        assertTrue(update.json().get("avatar").asString.startsWith("data:image/png;base64,"))

        // Opens the member page for the signed-in user's own id, so the nickname it loads must be
        // the updated one.
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonalPageActivity::class.java).putExtra("user_id", User.getInstance().id)
        val page = Robolectric.buildActivity(PersonalPageActivity::class.java, intent).setup()
        val nickname = page.get().findViewById<TextView>(R.id.tv_nickname)
        idleUntil { nickname.text.isNotEmpty() }
        assertEquals("新昵称", nickname.text.toString())
        // The page's lifecycle is ended explicitly so it does not outlive the test.
        page.pause().stop().destroy()
    }
}
