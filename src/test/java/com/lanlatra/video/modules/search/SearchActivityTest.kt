/*
 * Drives SearchActivity under Robolectric against the server held by ApiServerRule, covering the
 * landing page, debounced suggestions, result tabs with paging and refresh, the error retry and
 * the search history. Each test starts with open(), which builds the activity with setup() and
 * idles until three landing loads have arrived. close() tears the controller down only if open()
 * ran. The extension helpers look views up by id. received() narrows the server's recorded
 * requests to one path, so tests can assert the query parameters sent to api/v2/index/search and
 * the order in which they were sent.
 */
package com.lanlatra.video.modules.search

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import apiserver.ApiServer
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import apiserver.row
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lanlatra.basic.widget.IndicatorTitleView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules.search.activity.SearchActivity
import com.lanlatra.video.modules.search.bean.NewVideoBean
import com.lanlatra.video.modules.search.bean.SearchHistory
import com.lanlatra.video.modules_search.R
import com.lanlatra.video.search.fragment.SearchFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    /**
     * The rule supplies the server; tests reach it through apiServer.server to seed data, replace
     * routes and read recorded requests.
     */
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * A getter rather than a stored value, so each access calls server.data() at that moment;
     * addVideos locks on the object it returns.
     */
    private val data get() = apiServer.server.data()

    /**
     * Only open() assigns this, so close() must check isInitialized; otherwise a test that fails
     * before open() would throw a second error in teardown.
     */
    private lateinit var controller: ActivityController<SearchActivity>

    @Before
    fun config() {
        apiServer.loadAppConfig()
    }

    @After
    fun close() {
        // Pause, stop and destroy run in lifecycle order, undoing the create/start/resume done by
        // setup().
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /**
     * A non-null hint is passed as the "index_home_search_recommend_video" extra; the landing test
     * shows it becomes the input hint. Precondition: the seeded data must give exactly 5 rank
     * boards and 6 recommended keywords, otherwise idleUntil keeps waiting.
     */
    private fun open(hint: String? = null): SearchActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
        hint?.let { intent.putExtra("index_home_search_recommend_video", it) }
        controller = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
        val activity = controller.get()
        // All three landing pieces arrive asynchronously, so assertions made before this wait
        // would see empty adapters or a hidden count.
        idleUntil {
            activity.recycler(R.id.rv_search_new_list).adapter!!.itemCount == 5 &&
                activity.recycler(R.id.rv_search_recommend).adapter!!.itemCount == 6 &&
                activity.findViewById<View>(R.id.tv_find_video_count).visibility == View.VISIBLE
        }
        return activity
    }

    /**
     * Advances the main looper clock by ms and runs every task due by then; the suggestion test
     * uses it to step through the input delay.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun SearchActivity.recycler(id: Int) = findViewById<RecyclerView>(id)

    private fun SearchActivity.input() = findViewById<EditText>(R.id.et_search)

    /**
     * Fires IME_ACTION_SEARCH on the EditText, the same path as the keyboard's search key, after
     * setting the text.
     */
    private fun SearchActivity.search(keyword: String) {
        input().setText(keyword)
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun color(id: Int) = ContextCompat.getColor(RuntimeEnvironment.getApplication(), id)

    /**
     * Keeps the server's recording order, which later code relies on, for example
     * movieCalls()[before] being the first request after a refresh.
     */
    private fun received(path: String) = apiServer.server.received().filter { it.path == path }

    /**
     * Reads tv_history for every adapter position; historyNames does the same for the history
     * list, so both return names in display order.
     */
    private fun SearchActivity.recommendNames(): List<String> {
        val rv = recycler(R.id.rv_search_recommend)
        return (0 until rv.adapter!!.itemCount).map { rv.row(it).text(R.id.tv_history) }
    }

    private fun SearchActivity.historyNames(): List<String> {
        val rv = recycler(R.id.rv_search_history)
        return (0 until rv.adapter!!.itemCount).map { rv.row(it).text(R.id.tv_history) }
    }

    /**
     * Several SearchFragment instances can match an id; the view check skips those without a
     * created view, so callers get null until the page is built and retry inside idleUntil. In
     * these tests -1 is the "all" tab and 1 to 3 are class tabs.
     */
    private fun SearchActivity.fragment(typeId: Int): SearchFragment? = supportFragmentManager.fragments
        .filterIsInstance<SearchFragment>().firstOrNull { it.arguments!!.getInt("id") == typeId && it.view != null }

    private fun SearchFragment.list() = requireView().findViewById<RecyclerView>(R.id.searchRv)

    /**
     * The StatusLayout wraps srl, so its status tells whether the fragment shows content, the
     * empty state or the error state.
     */
    private fun SearchFragment.status() = requireView().findViewById<View>(R.id.srl).parent as StatusLayout

    /** 结果数（不含加载更多行） */
    private fun SearchFragment.count() = (list().adapter as com.lanlatra.basic.adapter.BaseRecyclerViewAdapter<*>).getDataCount()

    @Test
    fun landingShowsKeywordsRankBoardsCountHintAndTips() {
        val activity = open(hint = "风起之时")
        // The six shown keywords must come from the union of both seeded recommendation arrays.
        val all = (data.getAsJsonArray("searchRecommend") + data.getAsJsonArray("searchRecommendMore")).map { it.asJsonObject["name"].asString }
        val first = activity.recommendNames()
        assertEquals(6, first.size)
        assertTrue(all.containsAll(first))
        var changed = first
        // A change click may return the same six, so the test clicks up to 20 times and stops at
        // the first different set.
        for (i in 0 until 20) {
            activity.findViewById<View>(R.id.ll_change).performClick()
            changed = activity.recommendNames()
            if (changed != first) break
        }
        assertEquals(6, changed.size)
        assertTrue(all.containsAll(changed))
        assertNotEquals(first, changed)

        // 热搜 + 每个分类一个榜
        val boards = activity.recycler(R.id.rv_search_new_list)
        val titles = (0 until boards.adapter!!.itemCount).map { boards.row(it).text(R.id.tv_class_name) }
        assertEquals(listOf("热搜", "电影", "电视剧", "动漫", "综艺"), titles)
        // Expected arrow tint per rankChange value: 1 up, -1 down, 0 same.
        val arrows = mapOf(1 to R.color.colorSearchRankUp, -1 to R.color.colorSearchRankDown, 0 to R.color.colorSearchRankSame)
        val seen = mutableSetOf<Int>()
        for (b in 0 until boards.adapter!!.itemCount) {
            val rank = boards.row(b).findViewById<RecyclerView>(R.id.rv_rank)
            val adapter = rank.adapter as com.lanlatra.basic.adapter.BaseRecyclerViewAdapter<NewVideoBean>
            assertTrue(adapter.itemCount <= 10)
            for (i in 0 until adapter.itemCount) {
                val row = rank.row(i)
                val pos = row.findViewById<TextView>(R.id.tv_pos)
                assertEquals((i + 1).toString(), pos.text.toString())
                // Positions 1 to 3 get their own number colors and the rest use the default
                // subtext color; for example i = 3 shows "4" in colorDefaultSubText.
                val mark = when (i) {
                    0 -> R.color.colorSearchNewListColumnNum1
                    1 -> R.color.colorSearchNewListColumnNum2
                    2 -> R.color.colorSearchNewListColumnNum3
                    else -> R.color.colorDefaultSubText
                }
                assertEquals(color(mark), pos.currentTextColor)
                val change = adapter.getItem(i).rankChange!!
                seen += change
                // The arrow is a GradientDrawable, so its tint is read from the default color of
                // its color state list.
                val arrow = row.findViewById<ImageView>(R.id.iv_sort).drawable as GradientDrawable
                assertEquals(color(arrows.getValue(change)), arrow.color!!.defaultColor)
            }
        }
        // The hot-search board has 8 entries, under the cap of 10 checked above.
        assertEquals(8, (boards.row(0).findViewById<RecyclerView>(R.id.rv_rank)).adapter!!.itemCount)
        // Checks that the seeded ranks cover all three arrow colors, so each mapping above was
        // exercised.
        assertEquals(setOf(1, -1, 0), seen)

        assertEquals("已累计帮助2860位观影者找到想看的视频", activity.findViewById<TextView>(R.id.tv_find_video_count).text.toString())

        // 空输入框搜提示词
        assertEquals("风起之时", activity.input().hint.toString())
        // Searching with an empty box copies the hint into the input, shows the results area lly
        // and hides nsl_layout.
        activity.search("")
        assertEquals("风起之时", activity.input().text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lly).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nsl_layout).visibility)

        // 找片入口按路径导航到求片页
        activity.input().setText("")
        activity.findViewById<View>(R.id.ll_search_tips).performClick()
        // nextStartedActivity takes the most recent started intent from the application shadow;
        // only the target class name is compared.
        assertEquals("com.lanlatra.video.feature.user.FindVideoActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    @Test
    fun typingShowsHighlightedSuggestionsAndTappingOneSearches() {
        val activity = open()
        // Two edits 100 ms apart, then 150 ms more: no request yet, because the second edit
        // restarts the delay and 150 ms is too short. After another 100 ms (250 ms since the last
        // edit) exactly one request is made, for "风起" and not "风".
        activity.input().setText("风")
        idle(100)
        activity.input().setText("风起")
        idle(150)
        assertTrue(received("api/v2/index/search").isEmpty())
        idle(100)
        val quick = activity.recycler(R.id.quickSearchRv)
        idleUntil { quick.adapter!!.itemCount == 1 }
        val calls = received("api/v2/index/search")
        assertEquals(1, calls.size)
        assertEquals("风起", calls[0].query["wd"])
        // Suggestions use type 1 with limit 10; full results later use type 2 with limit 20.
        assertEquals("1", calls[0].query["type"])
        assertEquals("10", calls[0].query["limit"])
        assertEquals(View.VISIBLE, quick.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_recommmend).visibility)

        val row = quick.row(0)
        val name = row.findViewById<TextView>(R.id.tv_name).text as Spanned
        assertEquals("风起之时", name.toString())
        // A single ForegroundColorSpan covers characters 0 to 2 of "风起之时", the typed "风起".
        val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals(0, name.getSpanStart(span))
        assertEquals(2, name.getSpanEnd(span))

        // Typing "风" widens the matches to two; tapping the second runs a search with its name and
        // records it as the only history entry.
        activity.input().setText("风")
        idle(250)
        idleUntil { quick.adapter!!.itemCount == 2 }
        quick.row(1).performClick()
        assertEquals("风起之时", activity.input().text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lly).visibility)
        assertEquals(View.GONE, quick.visibility)
        assertEquals(listOf("风起之时"), activity.historyNames())
    }

    /**
     * Appends count movies (typeId 1) with ids 101 to 100 + count, all named with "风". The results
     * test adds 25 so the movie tab fills exactly 20 on page 1 and 5 on page 2. Holding the lock
     * on data keeps this from interleaving with other code that locks the same object.
     */
    private fun addVideos(count: Int) {
        synchronized(data) {
            val videos = data.getAsJsonArray("videos")
            for (i in 1..count) {
                videos.add(JsonObject().apply {
                    addProperty("id", 100 + i)
                    addProperty("name", "风云第${i}部")
                    addProperty("performer", "演员$i")
                    addProperty("pic", "")
                    addProperty("score", 7.0)
                    addProperty("typeId", 1)
                    addProperty("vodArea", "大陆")
                    addProperty("vodYear", "2023")
                    addProperty("hitsDay", 1)
                    addProperty("hitsWeek", 1)
                    addProperty("hitsMonth", 1)
                })
            }
        }
    }

    @Test
    fun resultsHaveClassTabsPagingEmptyStateAndOpenTheDetail() {
        val activity = open()
        addVideos(25)
        activity.search("风")
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(5, pager.adapter!!.count)
        idle(50)
        val tabs = mutableListOf<String>()
        // Walks the indicator view tree depth first and collects IndicatorTitleView texts in child
        // order.
        fun collect(v: View) {
            if (v is IndicatorTitleView) tabs += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(activity.findViewById(R.id.indicator))
        assertEquals(listOf("全部", "电影", "电视剧", "动漫", "综艺"), tabs)

        // 全部：第一页 20 条
        idleUntil { activity.fragment(-1)?.let { it.count() == 20 } == true }
        // The first full-result request for the "all" tab asks for page 1 of 20 with no typeId
        // filter.
        val first = received("api/v2/index/search").first { it.query["type"] == "2" }
        assertEquals("2", first.query["type"])
        assertEquals("1", first.query["pageIndex"])
        assertEquals("20", first.query["limit"])
        assertNull(first.query["typeId"])

        // 电影：20 + 5，到底
        pager.currentItem = 1
        idleUntil { activity.fragment(1)?.let { it.count() == 20 } == true }
        val movies = activity.fragment(1)!!
        val list = movies.list()
        // Scrolls to the last adapter position up to 20 times, idling 50 ms each time, so
        // load-more can trigger; it stops once 25 results are loaded.
        for (i in 0 until 20) {
            if (movies.count() == 25) break
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            idle(50)
        }
        idleUntil { movies.count() == 25 }
        val paged = received("api/v2/index/search").filter { it.query["type"] == "2" && it.query["typeId"] == "1" }
        // Exactly two movie requests, for pages 1 and 2, so scrolling did not fetch a page twice.
        assertEquals(listOf("1", "2"), paged.map { it.query["pageIndex"] })

        // 下拉刷新回到第一页
        val refresh = movies.requireView().findViewById<SwipeRefreshLayout>(R.id.srl)
        // SwipeRefreshLayout does not call its listener when refreshing is set in code, so the
        // private mListener is read by reflection and onRefresh is called directly.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        fun movieCalls() = received("api/v2/index/search").filter { it.query["type"] == "2" && it.query["typeId"] == "1" }
        val before = movieCalls().size
        refresh.isRefreshing = true
        (field.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits for a new movie request and for the spinner to stop; that first new request must
        // ask again for page 1.
        idleUntil { movieCalls().size > before && !refresh.isRefreshing }
        assertEquals("1", movieCalls()[before].query["pageIndex"])
        assertTrue(movies.count() >= 20)

        // 动漫：没有结果
        pager.currentItem = 3
        // The anime class has no matches for "风", so its StatusLayout reaches the empty state.
        idleUntil { activity.fragment(3)?.status()?.status == StatusLayout.STATUS_EMPTY }

        // 电视剧：点结果进详情
        pager.currentItem = 2
        // Two TV results; row 1 is "风起之时", which opens the detail page with video_id "8" as a
        // string and video_from "search".
        idleUntil { activity.fragment(2)?.let { it.count() == 2 } == true }
        val tv = activity.fragment(2)!!.list()
        val row = tv.row(1)
        assertEquals("风起之时", row.text(R.id.tv_name))
        row.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, started.component?.className)
        assertEquals("8", started.getStringExtra("video_id"))
        assertEquals("search", started.getStringExtra("video_from"))
    }

    @Test
    fun failedSearchShowsErrorAndRetries() {
        val activity = open()
        var failing = true
        // The route replaces the search handler, and failing is read on each call: requests fail
        // with ApiError 500 until the flag is cleared, then return one item with total 1 and
        // isLastPage true.
        apiServer.server.route("GET", "api/v2/index/search") {
            if (failing) throw ApiServer.ApiError(500, 500, "down")
            JsonObject().apply {
                add("list", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("vodId", 1)
                        addProperty("vodName", "山河远行")
                    })
                })
                addProperty("total", 1)
                addProperty("isLastPage", true)
            }
        }
        activity.search("山河")
        idleUntil { activity.fragment(-1)?.status()?.status == StatusLayout.STATUS_ERROR }
        val status = activity.fragment(-1)!!.status()
        failing = false
        (0 until status.childCount).map { status.getChildAt(it) }
            .single { it.visibility == View.VISIBLE && it.findViewById<View>(com.lanlatra.basic.R.id.status_text) != null }
            .performClick()
        idleUntil { activity.fragment(-1)!!.count() == 1 }
        assertEquals(StatusLayout.STATUS_CONTENT, status.status)
        assertEquals("山河远行", activity.fragment(-1)!!.list().row(0).text(R.id.tv_name))
    }

    @Test
    fun historyKeepsTenNewestWithoutRepeatsShowsSixThenMoreAndClears() {
        val activity = open()
        // Twelve searches, then "词5" again: it moves to the front instead of being repeated, and
        // the list keeps ten, so "词1" and "词2" drop out. Only six are shown until more is clicked.
        for (i in 1..12) activity.search("词$i")
        activity.search("词5")
        assertEquals(listOf("词5", "词12", "词11", "词10", "词9", "词8"), activity.historyNames())
        val more = activity.findViewById<View>(R.id.tv_more_search_history)
        assertEquals(View.VISIBLE, more.visibility)
        more.performClick()
        assertEquals(listOf("词5", "词12", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3"), activity.historyNames())
        assertEquals(View.GONE, more.visibility)

        // 清空先确认
        activity.input().setText("")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_history).visibility)
        activity.findViewById<View>(R.id.iv_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // While the confirmation dialog is open, history is untouched; only the positive button
        // clears it.
        assertEquals(10, activity.historyNames().size)
        dialog.findViewById<View>(com.lanlatra.basic.R.id.tv_dialog_positive).performClick()
        assertTrue(activity.historyNames().isEmpty())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_history).visibility)
        // The clear also empties the persisted list under "search_history_list", not just the
        // adapter.
        assertTrue(core.store.Prefs.getList<SearchHistory>("search_history_list").isNullOrEmpty())
    }
}
