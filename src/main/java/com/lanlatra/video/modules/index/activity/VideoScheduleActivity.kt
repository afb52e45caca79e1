/*
 * Shows a month-long programme schedule as a ViewPager with one ScheduleFragment page per day,
 * driven by a DateIndicator bound to the pager. The channel list comes from the presenter through
 * showChannelTypes. A bottom menu on the calendar button lets the user jump to the previous,
 * current or next month. Each month change rebuilds the pager adapter. The channel list, the
 * selection indexes and the indicator state are saved to and restored from the instance-state
 * Bundle, so a restored screen skips the channel load.
 */
package com.lanlatra.video.modules.index.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.fxlcy.skin2.SkinManager
import com.lanlatra.basic.adapter.BaseFragmentPagerAdapter
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.dialog.BottomMenuDialog
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.ViewPagerUtil
import com.lanlatra.basic.util.ListUtil
import com.lanlatra.basic.util.getColorCompat
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.bean2.ClassType
import com.lanlatra.video.modules.index.messagemvp.VideoActions
import com.lanlatra.video.modules.index.messagemvp.ScheduleListener
import com.lanlatra.video.modules.index.messagemvp.IndexView
import com.lanlatra.video.modules.index.message.ScheduleFragment
import com.lanlatra.video.modules_index.R
import com.lanlatra.widget_lib.DateIndicator
import app.view.bind.ext.bindView

@PresenterBinding(ScheduleListener::class)
class VideoScheduleActivity : BaseActivity(R.layout.activity_video_schedule), IndexView,
    View.OnClickListener {

    private val dateIndicator by bindView<DateIndicator>(R.id.date_indicator)

    private val titleBar by bindView<DefaultTitleBar>(R.id.title_bar)

    private val presenter by lazyPresenter<VideoActions>()


    /**
     * Null means channels have not been loaded; attachPresenter uses this to decide whether to
     * request them.
     */
    var classTypes: List<ClassType>? = null
    var classSelected = 0
    var viewTypes = 0

    private val viewPager by bindView<ViewPager>(R.id.viewpager)

    /**
     * Assigned only in detachPresenter, so attachPresenter, showChannelTypes and onLoadError throw
     * if they run before it.
     */
    private lateinit var mSl: StatusLayout

    override fun onInitContent(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // An absent array leaves classTypes null, which makes attachPresenter load the
            // channels again.
            classTypes =
                savedInstanceState.getParcelableArray("class_types")
                    ?.run { listOf(*this) } as List<ClassType>?
            classSelected = savedInstanceState.getInt("class_selected")
            viewTypes = savedInstanceState.getInt("rv_view_types")

            dateIndicator.restoreState(
                savedInstanceState.getParcelable("date_indicator")
            )
        }
    }

    override fun showChannelTypes(types: List<ClassType>) {
        val newTypes = ListUtil.toArrayList(types)
        // Prepends a synthetic entry with id 0, so real channels shift one index up.
        newTypes?.add(0, ClassType().apply {
            setName("综合")
            setId(0)
        })
        classTypes = newTypes
        // Passing false makes the pager jump to the indicator's selected day.
        refreshSchedule(false)
        mSl.showContent()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_calender) {
            val menu = BottomMenuDialog(context, 0, R.layout.dialog_video_schedule_bootom_menu)
            val currentMonth = dateIndicator.currentMonth
            val currentYear = dateIndicator.currentYear
            // Months are 0-based: for currentMonth 0 the menu offers 11, 0 and 1.
            val previousMonth = if (currentMonth == 0) 11 else currentMonth - 1
            val nextMonth = if (currentMonth == 11) 0 else currentMonth + 1
            // The year rolls back when the previous month wraps to 11, and forward when the next
            // month wraps to 0.
            menu.addMonthItem(previousMonth, if (previousMonth == 11) currentYear - 1 else currentYear)
            menu.addMonthItem(currentMonth, currentYear)
            menu.addMonthItem(nextMonth, if (nextMonth == 0) currentYear + 1 else currentYear)
            menu.show()
        }
    }

    /**
     * Adds one month row, labelled month + 1, to this dialog.
     */
    private fun BottomMenuDialog.addMonthItem(month: Int, year: Int) {
        val item = BottomMenuDialog.Item()
        item.setText("${month + 1}月")
        item.setTextColor(
            if (month == dateIndicator.month) {
                SkinManager.getInstance().currentSkin.getColor(1)
            } else {
                this@VideoScheduleActivity.getColorCompat(R.color.colorDefaultText)
            }
        )
        item.setOnClickListener { _ ->
            if (month != dateIndicator.month) {
                dateIndicator.setCurrent(year, month)
                refreshSchedule(false)
            }
            dismiss()
        }
        addItem(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match those read back in onInitContent.
        outState.putParcelableArray("class_types", classTypes?.toTypedArray())
        outState.putInt("class_selected", classSelected)
        outState.putInt("rv_view_types", viewTypes)

        outState.putParcelable("date_indicator", dateIndicator.saveState())
    }

    override fun attachPresenter() {
        // Without restored channels it requests them and shows loading. Otherwise the content is
        // shown at once.
        if (classTypes == null) {
            presenter.loadChannels("else")
            mSl.showLoading()
        } else {
            mSl.showContent()
        }
    }

    override fun detachPresenter() {
        // Wraps the pager in a status layout whose retry button runs attachPresenter again.
        mSl = StatusLayout.createDefaultStatusLayout(viewPager).apply {
            setRetryOnClickListener {
                attachPresenter()
            }
        }
        // Passing true builds the first adapter without moving to the selected day.
        refreshSchedule(true)
        setOnClickListenerById(R.id.tv_calender, this)
        dateIndicator.bindViewPager(viewPager)
    }

    /**
     * 刷新排期
     */
    private fun refreshSchedule(clickDateItem: Boolean) {
        titleBar.setTitle("${dateIndicator.month + 1}月排期表")
        // A fresh adapter is set on every call, so pages are rebuilt for the new month.
        ViewPagerUtil.setPagerAdapter(viewPager, DayPagerAdapter())
        if (!clickDateItem) {
            viewPager.setCurrentItem(dateIndicator.selected, false)
        }
    }

    override fun onLoadError(e: Throwable?, command: Any?) {
        mSl.showError()
    }


    private inner class DayPagerAdapter :
        BaseFragmentPagerAdapter(supportFragmentManager) {
        /**
         * The page index i is passed as the day alongside the indicator's year and month.
         */
        override fun createFragment(i: Int): Fragment {
            return ScheduleFragment.newInstance(
                dateIndicator.year,
                dateIndicator.month,
                i
            )
        }

        override fun getPageCount(): Int {
            // One page per day of the indicator's current month.
            return dateIndicator.maxDayOfMonth
        }
    }
}
