/*
 * Drives VideoScheduleActivity, a month schedule with one ViewPager page per day, against the
 * ApiServerRule backend. Extension helpers reach into each day's ScheduleFragment: showDay
 * switches the pager and returns the visible fragment's view, and awaitLoaded waits until its
 * StatusLayout settles. The tests check the month title and page count, the class filter and the
 * grid/list mode that pages share through the activity's classTypes and viewTypes, month switching
 * through a popup menu, and the empty state. Expectations are computed from the device clock via
 * today, so they follow whatever month the test runs in.
 */
package com.lanlatra.video.modules.index.activity

import apiserver.idleUntil
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apiserver.ApiServerRule
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.modules.index.adapter.ScheduleAdapter
import com.lanlatra.video.modules.index.message.ScheduleFragment
import com.lanlatra.video.modules_index.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class VideoScheduleActivityTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * The title, the page count and the starting page are all derived from this clock reading.
     */
    private val today: Calendar = Calendar.getInstance()

    private fun start(): VideoScheduleActivity =
        Robolectric.buildActivity(VideoScheduleActivity::class.java).setup().get()


    private val VideoScheduleActivity.pager get() = findViewById<ViewPager>(R.id.viewpager)

    private val VideoScheduleActivity.titleText get() = findViewById<DefaultTitleBar>(R.id.title_bar).title.toString()

    /** Shows the page of [day] (0-based) and returns its fragment's root view. */
    private fun VideoScheduleActivity.showDay(day: Int): View {
        // false switches pages without animation, and idling the looper lets the new page's
        // fragment attach before the lookup.
        pager.setCurrentItem(day, false)
        ShadowLooper.idleMainLooper()
        // The ViewPager keeps neighbouring pages alive, so the fragment is matched on both its
        // "day" argument and userVisibleHint; showDay(14) can find fragments for 13, 14 and 15.
        return supportFragmentManager.fragments.filterIsInstance<ScheduleFragment>()
            .first { it.userVisibleHint && it.requireArguments().getInt("day") == day }.requireView()
    }

    private fun View.list() = findViewById<RecyclerView>(R.id.rv_list)

    private fun View.names() = (list().adapter as ScheduleAdapter).items.map { it.name }

    /**
     * Assumes the list sits directly inside a StatusLayout; the cast fails otherwise.
     */
    private fun View.status() = (list().parent as StatusLayout).status

    /** Waits until the day page has loaded (content shown, or the empty state). */
    private fun View.awaitLoaded(): View = apply {
        // A content status alone is not enough because the adapter may still be empty, so content
        // also requires at least one name.
        idleUntil { status() == StatusLayout.STATUS_EMPTY || (status() == StatusLayout.STATUS_CONTENT && names().isNotEmpty()) }
    }

    private fun clickMenuItem(text: String) {
        // Searches the newest dialog's whole view tree and clicks the first TextView whose text
        // matches exactly; first throws if none matches.
        val dialog = ShadowDialog.getLatestDialog()
        val texts = ArrayList<TextView>().also { collect(dialog.window!!.decorView, it) }
        texts.first { it.text.toString() == text }.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun collect(view: View, views: MutableList<TextView>) {
        // A depth-first, pre-order walk that gathers every TextView under view.
        if (view is TextView) views.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), views)
    }

    @Test
    fun titleAndOnePagePerDayOfTheMonth() {
        val activity = start()
        // Calendar.MONTH is 0-based, so March (2) gives "3月排期表".
        assertEquals("${today.get(Calendar.MONTH) + 1}月排期表", activity.titleText)
        // One page per calendar day: 30 for April, 29 for February in a leap year.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), activity.pager.adapter!!.count)
        // the pager opens on today
        assertEquals(today.get(Calendar.DAY_OF_MONTH) - 1, activity.pager.currentItem)
    }

    @Test
    fun dayShowsItsVideosForTheChosenClass() {
        val activity = start()
        // Pages filter by class, so the test waits for the class list before opening a page.
        idleUntil { activity.classTypes != null }
        val page = activity.showDay(0).awaitLoaded()
        assertEquals(listOf("星海旅人", "春风十里"), page.names())
        assertEquals("综合", page.findViewById<TextView>(R.id.tv_order).text.toString())

        page.findViewById<View>(R.id.tv_order).performClick()
        // Choosing "电视剧" reloads with typeId 2. The day query is the month's first day: %tY gives
        // the four-digit year and %<tm reuses the same Calendar for the two-digit month.
        clickMenuItem("电视剧")
        idleUntil { page.names() == listOf("春风十里") }
        assertEquals(listOf("春风十里"), page.names())
        assertEquals("电视剧", page.findViewById<TextView>(R.id.tv_order).text.toString())
        val call = apiServer.server.received().last { it.path == "api/video/schedule" }
        assertEquals("2", call.query["typeId"])
        assertEquals(String.format("%tY-%<tm-01", today), call.query["day"])

        // the class is shared: another day's page loads with it
        val day15 = activity.showDay(14)
        idleUntil { day15.names().isNotEmpty() }
        assertEquals(listOf("长街少年"), day15.names())
    }

    @Test
    fun gridAndListToggle() {
        val activity = start()
        idleUntil { activity.classTypes != null }
        val page = activity.showDay(0).awaitLoaded()
        val mode = page.findViewById<TextView>(R.id.tv_layout_mode)
        assertTrue(page.list().layoutManager is GridLayoutManager)
        assertFalse(mode.isSelected)
        // The item view type equals the item layout's resource id, so this checks which row layout
        // the adapter uses.
        assertEquals(R.layout.item_video_schedule_grid, page.list().adapter!!.getItemViewType(0))

        mode.performClick()
        assertFalse(page.list().layoutManager is GridLayoutManager)
        assertTrue(mode.isSelected)
        assertEquals(R.layout.item_video_schedule_list, page.list().adapter!!.getItemViewType(0))
        // viewTypes is 1 in list mode and 0 in grid mode, held on the activity so other pages read
        // it.
        assertEquals(1, activity.viewTypes)

        // another page picks up the list mode
        val other = activity.showDay(14)
        assertFalse(other.list().layoutManager is GridLayoutManager)

        other.findViewById<View>(R.id.tv_layout_mode).performClick()
        assertTrue(other.list().layoutManager is GridLayoutManager)
        assertEquals(0, activity.viewTypes)
    }

    @Test
    fun switchingMonthReloads() {
        val activity = start()
        idleUntil { activity.classTypes != null }
        // The clone leaves today untouched. Setting day 1 before adding a month turns 31 December
        // into 1 January of the next year, so the title reads "1月排期表".
        val next = (today.clone() as Calendar).apply {
            set(Calendar.DAY_OF_MONTH, 1)
            add(Calendar.MONTH, 1)
        }
        activity.findViewById<View>(R.id.tv_calender).performClick()
        clickMenuItem("${next.get(Calendar.MONTH) + 1}月")

        assertEquals("${next.get(Calendar.MONTH) + 1}月排期表", activity.titleText)
        assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH), activity.pager.adapter!!.count)
        // A newly chosen month opens on its first page, not on today's index.
        assertEquals(0, activity.pager.currentItem)
        val page = activity.showDay(0).awaitLoaded()
        assertEquals(listOf("小镇厨房"), page.names())
        val call = apiServer.server.received().last { it.path == "api/video/schedule" }
        assertEquals(String.format("%tY-%<tm-01", next), call.query["day"])
    }

    @Test
    fun emptyDayShowsTheEmptyState() {
        val activity = start()
        idleUntil { activity.classTypes != null }
        // no videos are scheduled on the 2nd to the 14th
        val page = activity.showDay(1).awaitLoaded()
        assertEquals(StatusLayout.STATUS_EMPTY, page.status())
        assertTrue(page.names().isEmpty())
    }
}
