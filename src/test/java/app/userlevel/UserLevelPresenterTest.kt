package app.userlevel

import apiserver.ApiServerRule
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.bean.UserLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class UserLevelPresenterTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /** Runs the request and the main looper until the observer has an answer. */
    private fun fetch(): Any? {
        var result: Any? = null
        UserLevelPresenter().fetchUserLevel(createObserver<BaseResponse<UserLevel>>(
            onResponseSuccess = { result = it.data },
            onResponseError = { result = it }
        ))
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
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
    fun signedOutRequestReachesOnResponseError() {
        GlobalData.getInstance().clear(User::class.java)
        val error = fetch()
        assertTrue(error is HttpException)
        assertEquals(401, (error as HttpException).code())
    }
}
