package com.lanlatra.video.modules.user

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import apiserver.ApiServerRule
import apiserver.idleUntil
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.video.modules.user.bean.FocusFansStatusBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.user.api.InteractionAction
import com.lanlatra.video.user.api.PersonalPageModel
import com.lanlatra.video.user.api.UserPageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** 个人主页的 presenter 对着服务端替身：资料、计数、关注切换 */
@RunWith(RobolectricTestRunner::class)
class PersonalPageTest {
    @get:Rule
    val apiServer = ApiServerRule()

    @PresenterBinding(PersonalPageModel::class)
    class Host : LifecycleOwner, UserPageView {
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
        override fun getContext(): Context = RuntimeEnvironment.getApplication()
        val presenter by lazyPresenter<InteractionAction>()
        var user: User? = null
        var page: MemberPageBean? = null
        var status: FocusFansStatusBean? = null
        var followed: Int? = null
        var error: String? = null
        override fun onUserLoaded(memberInfoBean: User) { user = memberInfoBean }
        override fun onMemberLoaded(memberPageBean: MemberPageBean) { page = memberPageBean }
        override fun onFocusStatusLoaded(focusFansStatusBean: FocusFansStatusBean) { status = focusFansStatusBean }
        override fun onFollowChanged(result: Int, id: Int, isFollowed: Boolean) { followed = id }
        override fun onError(requestType: Int, errorMsg: String) { error = errorMsg }
        fun destroy() = registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    private val host = Host()

    @Before
    fun signIn() = GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })

    @After
    fun destroy() {
        host.destroy()
        GlobalData.getInstance().clear(User::class.java)
    }

    @Test
    fun loadsAnotherMembersProfileAndCounts() {
        host.presenter.onLiked(2)
        host.presenter.deleteInteraction(2)
        idleUntil { host.user != null && host.page != null }
        assertEquals("阿拉", host.user!!.nickname)
        assertEquals(1, host.page!!.fansCount)
        assertEquals(1, host.page!!.focusCount)
    }

    @Test
    fun followTogglesOnTheServer() {
        host.presenter.likeInteraction(2)
        idleUntil { host.status != null }
        assertEquals(1, host.status!!.status)

        host.presenter.onFollow(2, 2)
        idleUntil { host.followed != null }
        assertEquals(2, host.followed)
        host.status = null
        host.presenter.likeInteraction(2)
        idleUntil { host.status != null }
        assertEquals(2, host.status!!.status)

        host.followed = null
        host.presenter.onFollow(2, 1)
        idleUntil { host.followed != null }
        assertEquals(1, host.followed)
        assertEquals(null, host.error)
    }

    @Test
    fun unknownMemberReportsAnError() {
        host.presenter.onLiked(99)
        idleUntil { host.error != null }
        assertFalse(host.error!!.isEmpty())
    }
}
