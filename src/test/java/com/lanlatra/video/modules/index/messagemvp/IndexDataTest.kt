/*
 * Calls the index module's model, presenter and square actions directly with createObserver
 * observers, checking their results and the fake server's stored state. await turns the
 * asynchronous callback into a return value: it hands an observer to the request, spins the main
 * looper until a success or an error lands, then returns the data or rethrows. signIn stores user
 * 1 with a token before each test, so requests that need a user go out signed in.
 */
package com.lanlatra.video.modules.index.messagemvp

import apiserver.ApiServerRule
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.bean2.ClassType
import com.lanlatra.video.modules.index.bean2.IndexHomeRecommendData
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.observers.TestObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IndexDataTest {
    @get:Rule
    val apiServer = ApiServerRule()

    @Before
    fun signIn() {
        // Stored in GlobalData before each test, so every request in the test runs as user 1.
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })
    }

    /** Runs one request and the main looper until its answer (data or error) arrives. */
    private fun <T : Any> await(request: (Observer<BaseResponse<T>>) -> Unit): T {
        var result: Any? = null
        // null means no answer yet, so a success whose data is null stores Unit, and a Void
        // request still ends the wait.
        request(createObserver(onResponseSuccess = { result = it.data ?: Unit }, onResponseError = { result = it }))
        // Ten-second cap, checked every 10 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            // The sleep gives background threads time to respond, and idling the main looper runs
            // the callbacks they post.
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        @Suppress("UNCHECKED_CAST")
        return (result as? Throwable)?.let { throw it } ?: result as T
    }

    @Test
    fun deleteMessageDeletesTheNotification() {
        val model = MessageModel()
        // Void as the type argument because the delete returns no data, which await records as
        // Unit.
        await<Void> { model.deleteMessage(2, it) }

        assertTrue(apiServer.server.received().any { it.method == "DELETE" && it.path == "api/notificationmultidelete/2" })
        val ids = await { model.getMessages(1, 20, it) }.list.map { it.id }
        assertFalse(2 in ids)
        // The remaining notifications keep their order after the delete.
        assertEquals(listOf(5, 4, 3, 1), ids)
    }

    @Test
    fun expiredActivitiesAreDroppedAndReportsAreSigned() {
        val presenter = IndexPresenter()
        // Only activities 1 and 2 come back, the expired ones having been dropped as the test name
        // says.
        assertEquals(listOf(1, 2), await { presenter.loadAdActivities(it) }.map { it.id })

        // The first report of activity 1 scores 10, and repeating it scores 0.
        assertEquals(10, await { presenter.reportActivity(1, it) }.score)
        assertEquals(0, await { presenter.reportActivity(1, it) }.score)
    }

    @Test
    fun preloadedHomeRecommendCompletesItsObserver() {
        val presenter = IndexPresenter()
        // the home channels preload the recommend data
        await<List<ClassType>> { presenter.loadChannels("index", it) }
        val recommend = TestObserver<BaseResponse<IndexHomeRecommendData>>()
        presenter.loadHomeRecommend(recommend)
        // Checked at once without waiting, so the preloaded answer must reach the observer
        // synchronously and then complete.
        recommend.assertValueCount(1).assertNoErrors().assertComplete()
    }

    @Test
    fun filmLikeSendsTheLikeState() {
        val square = SquareActionsImpl()
        // State 1 sets likeStatus to 1 and likeCount to 1; state 2 below clears the count back to
        // 0.
        await<Void> { square.likeFilm(203, 1, false, it) }
        var film = await { square.loadSquareList(1, 20, it) }.list.first { it.id == 203 }
        assertEquals(1, film.likeStatus)
        assertEquals(1, film.likeCount)

        await<Void> { square.likeFilm(203, 2, false, it) }
        film = await { square.loadSquareList(1, 20, it) }.list.first { it.id == 203 }
        assertEquals(2, film.likeStatus)
        assertEquals(0, film.likeCount)
    }
}
