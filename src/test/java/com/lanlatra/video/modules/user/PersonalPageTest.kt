/*
 * Exercises the personal page, the fans and follow lists, the received-likes page and the film
 * list detail, along with their dialogs, under Robolectric against the server held by
 * ApiServerRule. Before each test signIn() puts member 1 into GlobalData, so user_id 1 is the
 * viewer's own page and other ids are someone else's. open() builds any activity from Int extras
 * and records its controller, and destroy() tears every recorded controller down and removes the
 * user. Tests seed or inspect apiServer.server.data() directly, click views and menu entries, and
 * wait with idleUntil for asynchronous loads before asserting on views and server data.
 */
package com.lanlatra.video.modules.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apiserver.ApiServerRule
import apiserver.clickMenu
import com.lanlatra.video.modules.player.dialog.ReplyEditDialog
import apiserver.idleUntil
import apiserver.row
import com.lanlatra.video.feature.user.dialog.LikeDialog
import com.lanlatra.video.feature.user.dialog.MultiMenuDialog
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.video.modules.user.activity.PersonalPageActivity
import com.lanlatra.video.modules.user.activity.PersonalPageFansActivity
import com.lanlatra.video.modules.user.activity.PersonalPageTopActivity
import com.lanlatra.video.modules_user.R
import com.lanlatra.video.filmlist.AddFilmListVideoDialog
import com.lanlatra.video.filmlist.EditRecommendDialog
import com.lanlatra.video.filmlist.PersonalPageCommentDialog
import com.lanlatra.video.modules.user.activity.FilmDetailActivity
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** 个人主页、粉丝关注列表、动态和喜欢标签、评论弹窗，对着服务端替身 */
@RunWith(RobolectricTestRunner::class)
class PersonalPageTest {
    /**
     * The rule supplies the server whose data the tests seed before opening pages and check after
     * actions.
     */
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * A test may open several activities; each one is recorded here so destroy() can release all
     * of them.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun signIn() = GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })

    @After
    fun destroy() {
        // Every recorded controller is paused, stopped and destroyed in lifecycle order.
        controllers.forEach { it.pause().stop().destroy() }
        // GlobalData is reached through getInstance(), so the user is removed to keep it out of
        // the next test.
        GlobalData.getInstance().clear(User::class.java)
    }

    /**
     * Extras are Int only; each pair becomes one Int extra, for example "user_id" to 1.
     */
    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Int>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun PersonalPageActivity.tabs(): List<String> {
        // Tab titles come from the pager adapter, so they are available before any tab view is
        // laid out.
        val adapter = findViewById<ViewPager>(R.id.viewpager).adapter!!
        return (0 until adapter.count).map { adapter.getPageTitle(it).toString() }
    }

    /**
     * Returns the adapter's backing items rather than laid-out rows, so it can be checked before
     * layout.
     */
    private fun RecyclerView.items(): List<*> = (adapter as BaseRecyclerViewAdapter<*>).items

    /**
     * Waits for the tabs, takes the first rv_list found under the pager as the interaction list,
     * then waits for its items.
     */
    private fun PersonalPageActivity.interactions(): RecyclerView {
        idleUntil { tabs().isNotEmpty() }
        val list = findViewById<ViewPager>(R.id.viewpager).findViewById<RecyclerView>(R.id.rv_list)
        idleUntil { list.items().isNotEmpty() }
        return list
    }

    /**
     * For type 2 items the row text is replyContent; for all others it is commentContent. rowOf
     * matches rows by these texts.
     */
    private fun RecyclerView.texts() = items().map { (it as InteractionListBean).run { if (type == 2) replyContent else commentContent } }

    /** 动态列表里显示 [text] 的那一行 */
    private fun RecyclerView.rowOf(text: String) = row(texts().indexOf(text))

    /**
     * Measures exactly at 1080x1920 and lays out, so getChildAt returns bound rows that can be
     * read and clicked.
     */
    private fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun ownPageShowsProfileCountsAndAllTabs() {
        // Adds member 3 to the likers of comment 101 in the seeded data before the page loads.
        apiServer.server.data().getAsJsonObject("likes").getAsJsonObject("comment").getAsJsonArray("101").add(3)
        val page = open(PersonalPageActivity::class.java, "user_id" to 1)
        // Nickname and fans fill in asynchronously; fans starts at "0", so the wait covers both.
        idleUntil { page.text(R.id.tv_nickname).isNotEmpty() && page.text(R.id.tv_fans) != "0" }
        assertEquals("小蓝", page.text(R.id.tv_nickname))
        assertEquals("女", page.text(R.id.tv_gender))
        assertEquals("杭州", page.text(R.id.tv_location))
        assertEquals("2勋章", page.text(R.id.tv_medal_count))
        assertEquals("追剧达人", page.text(R.id.tv_medal_name))
        assertEquals("编辑资料", page.text(R.id.tv_edit_or_focus))
        assertEquals("1", page.text(R.id.tv_focus))
        assertEquals(listOf("动态", "追剧", "收藏", "片单"), page.tabs())
    }

    @Test
    fun countsOfTenThousandShowInWUnderACommaLocale() {
        val follows = apiServer.server.data().getAsJsonArray("follows")
        // 12000 followers from ids 1000 to 12999. Under Locale.GERMANY the decimal separator is a
        // comma, but the count must still read "1.2w" with a dot (12000 / 10000 = 1.2). The old
        // default locale is restored in finally so later tests are not affected.
        repeat(12000) { follows.add(com.google.gson.JsonParser.parseString("""{"from": ${1000 + it}, "to": 1}""")) }
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            val page = open(PersonalPageActivity::class.java, "user_id" to 1)
            idleUntil { page.text(R.id.tv_fans) != "0" }
            assertEquals("1.2w", page.text(R.id.tv_fans))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun othersPageFollowsAndShowsOnlyPublicTabs() {
        // Member 2 is already followed in the seeded data and shows only the two public tabs.
        val page = open(PersonalPageActivity::class.java, "user_id" to 2)
        idleUntil { page.text(R.id.tv_edit_or_focus) == "已关注" && page.tabs().isNotEmpty() }
        assertEquals(listOf("动态", "收藏"), page.tabs())
        // 登录用户的 User 事件（再次登录）不把自己的资料填进 TA 的主页
        signIn()
        assertEquals("阿拉", page.text(R.id.tv_nickname))
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_medal_level).visibility)

        // The button toggles the follow state, and the test waits for the label after each click.
        page.findViewById<View>(R.id.tv_edit_or_focus).performClick()
        idleUntil { page.text(R.id.tv_edit_or_focus) == "+关注" }
        page.findViewById<View>(R.id.tv_edit_or_focus).performClick()
        idleUntil { page.text(R.id.tv_edit_or_focus) == "已关注" }
    }

    @Test
    fun unknownMemberShowsTheDialogThatFinishes() {
        // Member 99 is unknown, so a CommonDialog appears; its positive button finishes the page.
        val page = open(PersonalPageActivity::class.java, "user_id" to 99)
        idleUntil { ShadowDialog.getLatestDialog() is CommonDialog }
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        dialog.findViewById<View>(com.lanlatra.basic.R.id.tv_dialog_positive).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun fansListTitlesAndFollowButtons() {
        // Type 2 is the fans list: member 2's fans include member 1, "小蓝". Type 1 on member 1 is
        // the follow list.
        val fans = open(PersonalPageFansActivity::class.java, "user_id" to 2, "personal_page_focus_fans_type" to 2)
        val list = fans.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil { list.items().isNotEmpty() }
        list.layOut()
        val row = list.getChildAt(0)
        assertEquals("小蓝", row.findViewById<TextView>(R.id.tv_nickname).text.toString())

        val mine = open(PersonalPageFansActivity::class.java, "user_id" to 1, "personal_page_focus_fans_type" to 1)
        val focusList = mine.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil { focusList.items().isNotEmpty() }
        focusList.layOut()
        val follow = focusList.getChildAt(0).findViewById<TextView>(R.id.tv_follow)
        assertEquals("已关注", follow.text.toString())
        // Clicking "已关注" unfollows. The row leaves the list and no follow from member 1 remains on
        // the server, which also means the seeded data had member 1 following only one member.
        follow.performClick()
        idleUntil { focusList.items().isEmpty() }
        assertEquals(0, apiServer.server.data().getAsJsonArray("follows").count { it.asJsonObject["from"].asInt == 1 })
    }

    @Test
    fun interactionTabListsAndOpensTheCommentDialog() {
        val list = open(PersonalPageActivity::class.java, "user_id" to 1).interactions()
        list.layOut()
        // Only rows that have a tv_content view are kept, and contents is indexed in the same
        // order as rows.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.tv_content) != null }
        val contents = rows.map { it.findViewById<TextView>(R.id.tv_content).text.toString() }
        assertTrue(contents.containsAll(listOf("演员的台词功底真的好", "同意")))
        val reply = rows[contents.indexOf("同意")]
        // Reply rows show the author's nickname with a trailing full-width colon.
        assertEquals("阿拉：", reply.findViewById<TextView>(R.id.tv_nickname).text.toString())
        reply.findViewById<CheckBox>(R.id.cb_comment_like).performClick()
        // A like on the reply is stored under likes.reply with key "1".
        idleUntil { apiServer.server.data().getAsJsonObject("likes").getAsJsonObject("reply").has("1") }

        reply.findViewById<View>(R.id.tv_content).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PersonalPageCommentDialog
        // Opening the comment dialog leaves its lifecycle RESUMED.
        assertEquals(Lifecycle.State.RESUMED, dialog.lifecycle.currentState)
        // 评论详情还没到时点赞
        val like = dialog.findViewById<CheckBox>(R.id.cb_comment_like)
        // A like tapped before the comment detail has loaded leaves the box unchecked.
        like.performClick()
        assertFalse(like.isChecked)
        // 评论还在加载时点输入框
        dialog.findViewById<View>(R.id.tv_comment_edit).performClick()
        val popup = ShadowDialog.getLatestDialog() as ReplyEditDialog
        // The reply editor can open while loading. Submitting after the load raises the reply
        // count from 2 to 3.
        idleUntil { dialog.findViewById<TextView>(R.id.tv_comment_num).text.toString() == "2条回复" }
        popup.getEditText().setText("再看一遍")
        popup.getSubmitButton().performClick()
        idleUntil { dialog.findViewById<TextView>(R.id.tv_comment_num).text.toString() == "3条回复" }
        dialog.dismiss()

        // 自己的评论从菜单删除
        val own = rows[contents.indexOf("演员的台词功底真的好")]
        own.findViewById<View>(R.id.iv_multi_menu).performClick()
        clickMenu("删除")
        idleUntil { list.items().size == contents.size - 1 }
        assertTrue(apiServer.server.data().getAsJsonArray("comments").none { it.asJsonObject["id"].asInt == 102 })
    }

    @Test
    fun othersInteractionsAreReportedWithAReason() {
        val list = open(PersonalPageActivity::class.java, "user_id" to 2).interactions()
        list.layOut()
        // Takes the count before reporting, so the wait checks for exactly one new report.
        val reports = apiServer.server.data().getAsJsonArray("reports").size()
        list.getChildAt(0).findViewById<View>(R.id.iv_multi_menu).performClick()
        clickMenu("举报")
        clickMenu("政治敏感")
        idleUntil { apiServer.server.data().getAsJsonArray("reports").size() == reports + 1 }
    }

    @Test
    fun likedTabShowsVideosAndOpensTheDetail() {
        // Seeds a collect of video 1 for member 1 so the liked tab has one item.
        apiServer.server.data().getAsJsonArray("videoCollects").add(com.google.gson.JsonParser.parseString(
            """{"id": 1, "memberId": 1, "vodId": 1, "playLine": 0, "serial": 0, "duration": 0}"""))
        val page = open(PersonalPageActivity::class.java, "user_id" to 1, "personal_page_tab_index" to 1)
        idleUntil { page.tabs().isNotEmpty() }
        val pager = page.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = 1
        // instantiateItem on the pager adapter returns the fragment for position 1; the wait reads
        // its list once its view exists.
        idleUntil { (pager.adapter!!.instantiateItem(pager, 1) as androidx.fragment.app.Fragment).view?.findViewById<RecyclerView>(R.id.rv_list)?.items()?.isNotEmpty() == true }
        val list = (pager.adapter!!.instantiateItem(pager, 1) as androidx.fragment.app.Fragment).requireView().findViewById<RecyclerView>(R.id.rv_list)
        list.layOut()
        val row = list.getChildAt(0)
        assertEquals("山河远行", row.findViewById<TextView>(R.id.tv_title).text.toString())
        // The row shows title, episode total and score; clicking it passes video_id as the string
        // "1".
        assertEquals("全3集", row.findViewById<TextView>(R.id.tv_episode).text.toString())
        assertEquals("8.6分", row.findViewById<TextView>(R.id.tv_score).text.toString())
        row.performClick()
        assertEquals("1", shadowOf(page).nextStartedActivity.getStringExtra("video_id"))
    }

    @Test
    fun receivedLikesListTheLikerAndOpenTheVideosComments() {
        val page = open(PersonalPageTopActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil { list.items().isNotEmpty() }
        list.layOut()
        // The first received like shows the liker, the action text and the liked comment.
        val row = list.getChildAt(0)
        assertEquals("阿拉", row.findViewById<TextView>(R.id.tv_nickname).text.toString())
        assertEquals("赞了你的评论", row.findViewById<TextView>(R.id.tv_handle_content).text.toString())
        assertEquals("演员的台词功底真的好", row.findViewById<TextView>(R.id.tv_comment).text.toString())
        row.performClick()
        val started = shadowOf(page).nextStartedActivity
        // The click opens video 8 with video_detail_tab_index 1.
        assertEquals("8", started.getStringExtra("video_id"))
        assertEquals(1, started.getIntExtra("video_detail_tab_index", 0))

        val own = open(PersonalPageActivity::class.java, "user_id" to 1)
        idleUntil { own.text(R.id.tv_fans) != "0" }
        // The own page's like count must equal the number of received-like items.
        assertEquals(list.items().size.toString(), own.text(R.id.tv_like))
    }

    @Test
    fun filmListAddsVideosAndEditsTheRecommendReason() {
        // Seeds a collect of video 2 for member 1, which then appears in the add dialog's liked
        // list.
        apiServer.server.data().getAsJsonArray("videoCollects").add(com.google.gson.JsonParser.parseString(
            """{"id": 1, "memberId": 1, "vodId": 2, "playLine": 0, "serial": 0, "duration": 0}"""))
        val film = open(FilmDetailActivity::class.java, "film_id" to 1, "user_id" to 1)
        val list = film.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil { list.items().size == 1 && film.text(R.id.tv_intro).isNotEmpty() }

        film.findViewById<View>(R.id.tv_add_video).performClick()
        val add = ShadowDialog.getLatestDialog() as AddFilmListVideoDialog
        assertEquals(Lifecycle.State.RESUMED, add.lifecycle.currentState)
        val liked = add.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil { liked.items().size == 1 }
        liked.layOut()
        liked.getChildAt(0).performClick()
        // The counter reads "已选2" after one liked video is selected.
        assertEquals("已选2", add.findViewById<TextView>(R.id.tv_count).text.toString())
        val search = add.findViewById<EditText>(R.id.et_search)
        search.setText("风起")
        // Advances 300 ms so the typed "风起" can produce suggestions before the search is
        // submitted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        val suggestions = add.findViewById<RecyclerView>(R.id.rv_search)
        idleUntil { suggestions.items().isNotEmpty() }
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Submitting the search loads results into the same rv_list; selecting the first makes
        // "已选3".
        idleUntil { liked.items().isNotEmpty() }
        liked.layOut()
        liked.getChildAt(0).performClick()
        assertEquals("已选3", add.findViewById<TextView>(R.id.tv_count).text.toString())
        add.findViewById<View>(R.id.tv_count).performClick()
        idleUntil { list.items().size == 3 }
        // Confirming through tv_count saves the film's vodIds in this order: [1,2,8].
        assertEquals("[1,2,8]", apiServer.server.data().getAsJsonArray("films")[0].asJsonObject["vodIds"].toString())

        film.findViewById<View>(R.id.tv_edit_recommend).performClick()
        val edit = ShadowDialog.getLatestDialog() as EditRecommendDialog
        edit.findViewById<EditText>(R.id.et_content).setText("  三天看完  ")
        // The counter counts the raw text: two spaces, four characters and two spaces make 8 of
        // 48.
        assertEquals("8/48", edit.findViewById<TextView>(R.id.tv_limt).text.toString())
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        // The saved intro is trimmed of the surrounding spaces.
        idleUntil { film.text(R.id.tv_intro) == "三天看完" }
    }

    @Test
    fun tabExtraSelectsTheFilmListTab() {
        // The tab extra 3 makes the pager start on the film list tab without any click.
        val page = open(PersonalPageActivity::class.java, "user_id" to 1, "personal_page_tab_index" to 3)
        idleUntil { page.tabs().isNotEmpty() }
        val pager = page.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(3, pager.currentItem)
        val films = (pager.adapter!!.instantiateItem(pager, 3) as androidx.fragment.app.Fragment)
        idleUntil { films.view?.findViewById<RecyclerView>(R.id.rv_list)?.items()?.isNotEmpty() == true }
        val list = films.requireView().findViewById<RecyclerView>(R.id.rv_list)
        list.layOut()
        assertEquals("周末追剧单", list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
        list.getChildAt(0).performClick()
        // Clicking the first film, "周末追剧单", starts its detail with film_id 1.
        assertEquals(1, shadowOf(page).nextStartedActivity.getIntExtra("film_id", 0))
    }

    @Test
    fun headerEntriesOpenTheirPagesAndDialogs() {
        val page = open(PersonalPageActivity::class.java, "user_id" to 1)
        idleUntil { page.text(R.id.tv_nickname).isNotEmpty() }
        // Clicks the view and takes the next activity started for result from the page's shadow.
        fun started(id: Int) = page.findViewById<View>(id).performClick().let { shadowOf(page).nextStartedActivityForResult }
        val fans = started(R.id.ll_fans)
        assertEquals(PersonalPageFansActivity::class.java.name, fans.intent.component!!.className)
        // The fans entry passes user 1, type 2 and request code 100.
        assertEquals(listOf(1, 2, 100), listOf(fans.intent.getIntExtra("user_id", 0), fans.intent.getIntExtra("personal_page_focus_fans_type", 0), fans.requestCode))
        assertEquals(1, started(R.id.ll_focus).intent.getIntExtra("personal_page_focus_fans_type", 0))
        assertEquals(PersonalPageTopActivity::class.java.name, started(R.id.ll_like).intent.component!!.className)
        page.findViewById<View>(R.id.iv_personal_page_multi_menu).performClick()
        val menu = ShadowDialog.getLatestDialog() as MultiMenuDialog
        menu.findViewById<View>(R.id.tv_personal_page_setting).performClick()
        // Choosing the settings entry dismisses the menu dialog.
        assertFalse(menu.isShowing)

        val other = open(PersonalPageActivity::class.java, "user_id" to 2)
        // On another member's page the like entry opens LikeDialog instead of an activity, and its
        // title includes the shown like count.
        idleUntil { other.text(R.id.tv_nickname).isNotEmpty() && other.text(R.id.tv_like) != "0" }
        other.findViewById<View>(R.id.ll_like).performClick()
        val like = ShadowDialog.getLatestDialog() as LikeDialog
        assertEquals("阿拉共获得${other.text(R.id.tv_like)}个赞", like.findViewById<TextView>(R.id.tv_like_title).text.toString())
        like.findViewById<View>(R.id.tv_like_confirm).performClick()
        assertFalse(like.isShowing)
    }

    @Test
    fun ownReplyAndDanmakuAreDeletedAndDanmakuLikedOrReported() {
        val data = apiServer.server.data()
        val list = open(PersonalPageActivity::class.java, "user_id" to 1).interactions()
        // Liking the danmaku row stores member 1 under danmakuLikes["4"].
        list.rowOf("这段配乐绝了").findViewById<View>(R.id.cb_comment_like).performClick()
        idleUntil { data.getAsJsonObject("danmakuLikes").has("4") }
        assertEquals("[1]", data.getAsJsonObject("danmakuLikes")["4"].toString())
        val deleted = listOf("主演是谁", "这段配乐绝了")
        // Deletes a reply and a danmaku through the row menu, waiting each time until its text
        // leaves the list.
        for (text in deleted) {
            list.rowOf(text).findViewById<View>(R.id.iv_multi_menu).performClick()
            clickMenu("删除")
            idleUntil { text !in list.texts() }
        }
        assertTrue(list.texts().none { it in deleted })
        // The server data must lose reply id 3 and danmaku id 4.
        assertTrue(data.getAsJsonArray("commentReplies").none { it.asJsonObject["id"].asInt == 3 })
        assertTrue(data.getAsJsonArray("danmakus").none { it.asJsonObject["id"].asInt == 4 })

        val others = open(PersonalPageActivity::class.java, "user_id" to 2).interactions()
        others.rowOf("前排围观").findViewById<View>(R.id.iv_multi_menu).performClick()
        clickMenu("举报")
        clickMenu("剧透")
        idleUntil { data.getAsJsonArray("danmakuReports").size() == 1 }
        // The report on the other member's danmaku is stored as exactly this JSON, with reporter
        // memberId 1.
        assertEquals("""{"id":1,"type":5,"content":"前排围观","memberId":1}""", data.getAsJsonArray("danmakuReports")[0].toString())
    }
}
