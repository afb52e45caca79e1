/*
 * Exercises MainActivity under Robolectric against apiServer's seed. It covers the tabs and home
 * columns, header links, tab choice from an intent extra, the blocking permission dialog, back
 * handling, recreation, message editing, and the square feed's paging, likes, row reuse and card
 * click, and the me tab signed in or out. Each test starts signed out with no PermissionsConfig.
 * start grants storage unless told not to. Screens are read by walking the visible text views
 * under the window's decor view; LaunchJobsTest uses the same walk through the companion's
 * visibleTexts.
 */
package com.lanlatra.video.modules.index

import apiserver.idleUntil
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import apiserver.ApiServerRule
import com.google.gson.JsonArray
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.bean2.PermissionsConfig
import com.lanlatra.video.modules.index.activity.VideoScheduleActivity
import com.lanlatra.video.modules.index.message.HomeFragment
import com.lanlatra.video.modules.index.message.MessageFragment
import com.lanlatra.video.modules.index.message.SquareFragment
import com.lanlatra.video.modules.room.activity.PlayerRoomHallActivity
import com.lanlatra.video.modules.user.activity.FilmDetailActivity
import com.lanlatra.video.modules.user.activity.LoginActivity
import com.lanlatra.video.modules_index.R
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val apiServer = ApiServerRule()

    @Before
    fun signOut() {
        GlobalData.getInstance().clear(User::class.java)
        GlobalData.getInstance().clear(PermissionsConfig::class.java)
    }

    /**
     * User 1 with its token; message, like and me-tab tests rely on this id's seeded data.
     */
    private fun signIn() = GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })

    /**
     * grantStorage = false leaves storage ungranted, so the permission test can answer the request
     * itself.
     */
    private fun start(grantStorage: Boolean = true): MainActivity {
        if (grantStorage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }


    private fun MainActivity.showsText(text: String) = text in visibleTexts(this)

    /** A back key press, as the system delivers it. */
    private fun MainActivity.pressBack() {
        // Sends both halves of the press through dispatchKeyEvent, so the activity's key handling
        // runs rather than the back dispatcher that backTwiceExits calls directly.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** The root view of the tab fragment of type [T]. */
    private inline fun <reified T> MainActivity.tab(): View =
        supportFragmentManager.fragments.first { it is T }.requireView()

    @Test
    fun launcherShowsTabsAndHomeColumns() {
        val activity = start()
        idleUntil { activity.showsText("热播推荐") }
        val texts = visibleTexts(activity)
        // The assertion message includes the whole text list, so a failure shows what was visible.
        listOf("首页", "广场", "消息", "我的", "热播推荐").forEach { assertTrue("$it in $texts", it in texts) }
        // every column lists all its rows, the first one too
        val columns = activity.tab<HomeFragment>().findViewById<ViewGroup>(R.id.ll_columns)
        // Only RecyclerView children of ll_columns count as columns; other child views are
        // filtered out.
        val lists = (0 until columns.childCount).map { columns.getChildAt(it) }.filterIsInstance<RecyclerView>()
        assertEquals(2, lists.size)
        // Each of the 2 column lists must have as many child views as adapter items, the first row
        // included.
        lists.forEach { assertEquals(it.adapter!!.itemCount, it.childCount) }
        // Setting the system property start.print prints the visible texts, e.g. with
        // -Dstart.print on the test JVM.
        if (System.getProperty("start.print") != null) texts.forEach(::println)
    }

    @Test
    fun homeHeaderOpensScheduleAndRoomHall() {
        val activity = start()
        val home = activity.tab<HomeFragment>()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity removes the intent it returns, so each click is checked against the
        // activity that click started.
        home.findViewById<View>(R.id.tv_schedule).performClick()
        assertEquals(VideoScheduleActivity::class.java.name, app.nextStartedActivity.component?.className)
        home.findViewById<View>(R.id.tv_room_hall).performClick()
        assertEquals(PlayerRoomHallActivity::class.java.name, app.nextStartedActivity.component?.className)
    }

    @Test
    fun indexExtraSelectsTheTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The index extra of 3 must already select page 3 of the view pager after setup.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("index", 3)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(3, activity.findViewById<ViewPager2>(R.id.viewpager).currentItem)
    }

    @Test
    fun requiredStorageBlocksWithDialogUntilGranted() {
        GlobalData.getInstance().put(PermissionsConfig::class.java, PermissionsConfig().apply { isRequired = true })
        val activity = start(grantStorage = false)
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Answers the storage request with a denial. With isRequired true, this must show the
        // non-cancelable warning.
        activity.onRequestPermissionsResult(1000, storage, intArrayOf(PackageManager.PERMISSION_DENIED))

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        val dialogTexts = ArrayList<String>().also { collect(dialog.window!!.decorView, it) }
        assertTrue(dialogTexts.containsAll(listOf("警告", "去设置", "关闭应用")))
        // The condition never holds, so the wait runs as long as idleUntil allows, sleeping 200 ms
        // per check. Background loads get time to finish before checking that home stays hidden.
        idleUntil { false.also { Thread.sleep(200) } }
        assertFalse(activity.showsText("热播推荐"))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        // Granting the permission and answering again with PERMISSION_GRANTED must continue the
        // launch and close the warning.
        activity.onRequestPermissionsResult(1000, storage, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleUntil { activity.showsText("热播推荐") }
        assertTrue(activity.showsText("热播推荐"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backTwiceExitsAndBackEndsMessageEditingFirst() {
        signIn()
        val activity = start()
        activity.setCurrentTab(2)
        idleUntil { activity.showsText("新粉丝") }
        val messages = activity.tab<MessageFragment>()
        // tv_edit enters edit mode. The following back press must only leave edit mode, with the
        // label back to 编辑, and not finish the activity.
        messages.findViewById<View>(R.id.tv_edit).performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals("编辑", messages.findViewById<TextView>(R.id.tv_edit).text)

        // Outside edit mode, the first press only shows the exit toast and the second, right after
        // it, finishes the activity.
        activity.pressBack()
        assertEquals("再按一次将退出 视频", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.pressBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tabsWorkAfterRecreation() {
        signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { controller.get().showsText("热播推荐") }
        // a refresh whose answer reaches the page the recreation removes
        val lateErrors = ArrayList<Throwable>()
        // Errors RxJava cannot deliver go to this handler. Any error collected across recreation
        // would mean a response reached the removed page.
        RxJavaPlugins.setErrorHandler { lateErrors.add(it) }
        (controller.get().findViewById<View>(R.id.bvb) as ViewGroup).getChildAt(0).performClick()
        controller.recreate()
        val activity = controller.get()
        idleUntil { activity.showsText("热播推荐") }
        // Resets before asserting, so a failure does not leave the handler installed for later
        // tests.
        RxJavaPlugins.reset()
        assertEquals(emptyList<Throwable>(), lateErrors)
        assertTrue(activity.showsText("热播推荐"))

        (activity.findViewById<View>(R.id.bvb) as ViewGroup).getChildAt(0).performClick()
        // The recreated activity's tabs and its message edit and back handling must still work.
        activity.setCurrentTab(2)
        idleUntil { activity.showsText("新粉丝") }
        val messages = activity.tab<MessageFragment>()
        messages.findViewById<View>(R.id.tv_edit).performClick()
        activity.pressBack()
        assertEquals("编辑", messages.findViewById<TextView>(R.id.tv_edit).text)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun messagesCanBeDeletedInEditMode() {
        signIn()
        val activity = start()
        activity.setCurrentTab(2)
        idleUntil { activity.showsText("新粉丝") }
        val messages = activity.tab<MessageFragment>()
        messages.findViewById<View>(R.id.tv_edit).performClick()
        // Idles so the edit-mode checkboxes are bound before row 0 is read.
        ShadowLooper.idleMainLooper()
        // Row 0 is 新粉丝. Checking and deleting it must remove only that row, so 新回复 stays, and send
        // a DELETE under api/notificationmultidelete/.
        val row = messages.findViewById<ViewGroup>(R.id.rv_list).getChildAt(0)
        row.findViewById<CheckBox>(R.id.cb_checked).performClick()
        messages.findViewById<View>(R.id.tv_delete).performClick()
        idleUntil { !activity.showsText("新粉丝") }

        assertFalse(activity.showsText("新粉丝"))
        assertTrue(activity.showsText("新回复"))
        assertTrue(apiServer.server.received().any { it.method == "DELETE" && it.path.startsWith("api/notificationmultidelete/") })
    }

    @Test
    fun squarePagingEndsAndLikeNeedsLoginAndSendsTheLikeState() {
        val activity = start()
        activity.setCurrentTab(1)
        idleUntil { activity.showsText("周末必看的治愈片单") }
        // Keeps idling for about 1 s (50 × 20 ms), so a further page request would have been made
        // before the requests are counted.
        repeat(50) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        // the seed's five items, then an empty page that ends the paging
        assertEquals(2, apiServer.server.received().count { it.path == "api/v2/film/square" })
        val like = activity.tab<SquareFragment>().findViewById<CheckBox>(R.id.cb_like)
        // Signed out, the click must leave the box unchecked and start LoginActivity.
        like.performClick()
        assertFalse(like.isChecked)
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)

        signIn()
        like.performClick()
        idleUntil { apiServer.server.received().any { it.path == "api/v2/member/film/like" } }
        val call = apiServer.server.received().last { it.path == "api/v2/member/film/like" }
        // The request body's type must be 1 for this like, and the box must end checked.
        assertEquals(1, call.json().get("type").asInt)
        assertTrue(like.isChecked)
    }

    @Test
    fun squareFilmRowReusedForAnotherShowsOnlyItsOwnLabelsAndTheEmptyCover() {
        // Film 0 gets a third label and film 2 an empty films array, so one holder bound to both
        // shows whether binding 2 clears what binding 0 set.
        synchronized(apiServer.server.data()) {
            val squares = apiServer.server.data().getAsJsonArray("squares")
            squares.get(0).asJsonObject.getAsJsonArray("labels").add("经典")
            squares.get(2).asJsonObject.add("films", JsonArray())
        }
        val activity = start()
        activity.setCurrentTab(1)
        idleUntil { activity.showsText("经典") }
        // one row view bound to the three-label film list, then reused for the one without films
        val list = activity.tab<SquareFragment>().findViewById<RecyclerView>(R.id.rv_list)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creating and binding the holder directly bypasses RecyclerView's own recycling, so the
        // same itemView is bound to position 0 and then to position 2.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 2)
        val row = holder.itemView
        val labels = listOf(R.id.tv_label1, R.id.tv_label2, R.id.tv_label3).map { row.findViewById<TextView>(it).text.toString() }
        // Only film 2's single label remains; the two other label views must be cleared to empty
        // text.
        assertEquals(listOf("古装", "", ""), labels)
        val cover = row.findViewById<ImageView>(R.id.iv_cover1)
        // With no films, the cover still shows a drawable, scaled CENTER_INSIDE rather than left
        // from position 0.
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, cover.scaleType)
        assertTrue(cover.drawable != null)
    }

    @Test
    fun squareFilmCardOpensItsFilm() {
        val activity = start()
        activity.setCurrentTab(1)
        idleUntil { activity.showsText("周末必看的治愈片单") }
        // The card's intent is turned into a FilmDetailActivity, whose title must load the same
        // list name.
        activity.tab<SquareFragment>().findViewById<View>(R.id.layout_square_film).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val film = Robolectric.buildActivity(FilmDetailActivity::class.java, intent).setup().get()
        val title = film.findViewById<TextView>(com.lanlatra.video.modules_user.R.id.tv_title)
        idleUntil { title.text.isNotEmpty() }
        assertEquals("周末必看的治愈片单", title.text.toString())
    }

    @Test
    fun meTabShowsMemberPageOrSignedOutState() {
        val activity = start()
        // a 401 to a request of the signed-out launch would sign out the user signed in below
        idleUntil { activity.showsText("热播推荐") }
        activity.setCurrentTab(3)
        idleUntil { activity.showsText("点击登录") }
        assertTrue(activity.showsText("点击登录"))

        signIn()
        // After sign-in, leaving the tab and clicking child 3 of bvb must load the member page,
        // shown by the name 小蓝 and a text starting with 粉丝.
        activity.setCurrentTab(0)
        (activity.findViewById<View>(R.id.bvb) as ViewGroup).getChildAt(3).performClick()
        idleUntil { activity.showsText("小蓝") && visibleTexts(activity).any { it.startsWith("粉丝") } }
        assertTrue(activity.showsText("小蓝"))
    }

    companion object {
        /**
         * Skips a non-visible view together with all its children and drops empty texts, so only
         * on-screen text is collected.
         */
        private fun collect(view: View, texts: MutableList<String>) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
        }

        /** The texts of the visible text views, in layout order. */
        fun visibleTexts(activity: MainActivity): List<String> =
            ArrayList<String>().also { collect(activity.window.decorView, it) }
    }
}
