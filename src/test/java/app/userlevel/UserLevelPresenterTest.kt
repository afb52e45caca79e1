/*
 * Runs UserLevelPresenter against the server from ApiServerRule and reads what reaches an observer
 * built by createObserver. fetch stores either the response data or the error in one variable,
 * then sleeps 10 ms and idles the main looper in a loop until that variable is set or 10 seconds
 * pass. The three tests cover a signed-in user's level, a play-time save refused for a wrong sign,
 * and a signed-out request failing with HTTP 401.
 */
package app.userlevel

import apiserver.ApiServerRule
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.exception.ResponseException
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.bean.UserLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import io.reactivex.rxjava3.core.Observer
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class UserLevelPresenterTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /** Runs the request and the main looper until the observer has an answer. */
    private fun fetch(request: (Observer<BaseResponse<UserLevel>>) -> Unit = { UserLevelPresenter().fetchUserLevel(it) }): Any? {
        // Stays null if neither callback fires before the deadline, so callers' casts and checks
        // then fail.
        var result: Any? = null
        request(createObserver<BaseResponse<UserLevel>>(
            onResponseSuccess = { result = it.data },
            onResponseError = { result = it }
        ))
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            // Idling lets anything posted to the main looper, such as the observer's callbacks,
            // run inside the loop.
            ShadowLooper.idleMainLooper()
        }
        return result
    }

    @Test
    fun signedInUserGetsTheLevelOfTheirMinutes() {
        GlobalData.getInstance().put(User::class.java, User().apply { id = 2; setToken("token-user-2") })
        val level = fetch() as UserLevel
        assertEquals(150, level.minutes)
        assertEquals(2, level.level)
    }

    @Test
    fun playTimeWithAWrongSignIsRefused() {
        GlobalData.getInstance().put(User::class.java, User().apply { id = 2; setToken("token-user-2") })
        val packageName = RuntimeEnvironment.getApplication().packageName
        // A sign of 32 zeros cannot match the one built from these values, so the save of 500
        // minutes is refused.
        val error = fetch { UserLevelPresenter().saveUserLevel(packageName, "0".repeat(32), 500, "0", it) }
        assertTrue(error is ResponseException)
        // The second stored user still has 150 minutes, the value the first test reads for user 2,
        // so nothing was saved.
        assertEquals(150, apiServer.server.data().getAsJsonArray("users")[1].asJsonObject["minutes"].asInt)
    }

    @Test
    fun signedOutRequestReachesOnResponseError() {
        // With no user, and so no token, the server answers 401, which arrives at onResponseError
        // as an HttpException.
        GlobalData.getInstance().clear(User::class.java)
        val error = fetch()
        assertTrue(error is HttpException)
        assertEquals(401, (error as HttpException).code())
    }
}
