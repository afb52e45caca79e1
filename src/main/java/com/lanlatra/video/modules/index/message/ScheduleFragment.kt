/*
 * Shows one day's schedule videos for a class type chosen in the host VideoScheduleActivity, as a
 * 3-column grid or a vertical list. The class index and layout mode are read from and written back
 * to the host activity, so every fragment under it shares them. Each fragment caches its own
 * copies and compares them with the activity's whenever it becomes visible. A request needs both
 * the formatted date from the arguments and a resolved class type, and the presenter answers
 * through showScheduleVideos, which replaces the whole list.
 */
package com.lanlatra.video.modules.index.message

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.fxlcy.skin2.SkinManager
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.dialog.BottomMenuDialog
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.ListUtil
import com.lanlatra.basic.util.safeGet
import com.lanlatra.basic.widget.BaseRecyclerView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.bean2.ClassType
import com.lanlatra.video.modules.index.activity.VideoScheduleActivity
import com.lanlatra.video.modules.index.adapter.ScheduleAdapter
import com.lanlatra.video.modules.index.bean2.ScheduleVideo
import com.lanlatra.video.modules.index.contract.ScheduleVideoPresenter
import com.lanlatra.video.modules.index.contract.ScheduleVideoView
import com.lanlatra.video.modules.index.messagemvp.ScheduleVideoPresenterImpl
import com.lanlatra.video.modules_index.R
import app.view.bind.ext.bindView

/**
 * The presenter type is named here and fetched lazily through the presenter field; this class
 * receives its results through the ScheduleVideoView callback and handles clicks on the order and
 * layout-mode views.
 */
@PresenterBinding(ScheduleVideoPresenterImpl::class)
class ScheduleFragment : BaseFragment(R.layout.fragment_video_schedule), View.OnClickListener,
    ScheduleVideoView {

    companion object {

        /**
         * Month and day are stored as given; onRootViewCreated adds one to each before formatting,
         * so callers pass them zero-based.
         */
        fun newInstance(year: Int, month: Int, day: Int): ScheduleFragment {
            val args = Bundle()
            args.putInt("year", year)
            args.putInt("month", month)
            args.putInt("day", day)
            val fragment = ScheduleFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built on first use, which happens inside updateClass during onRootViewCreated, after the
     * bound views exist.
     */
    private val statusLayout: StatusLayout by lazy { StatusLayout.createDefaultStatusLayout(recyclerView) }
    private val orderView: TextView by bindView(R.id.tv_order)
    private val layoutModeView: TextView by bindView(R.id.tv_layout_mode)
    private val recyclerView: BaseRecyclerView by bindView(R.id.rv_list)

    /**
     * Stays null until updateClass resolves it; while it is null, loadData sends nothing.
     */
    private var classType: ClassType? = null
    private var dateText: String? = null
    private var page = 1
    /**
     * The page size is large enough that one request returns the whole day. Page stays 1 and
     * setItems replaces the list.
     */
    private val pageSize: Int = 100000
    /**
     * 0 selects the grid, and any other value selects the list; the value is kept equal to the
     * activity's viewTypes.
     */
    private var viewType = 0
    private val presenter: ScheduleVideoPresenter by lazyPresenter<ScheduleVideoPresenter>()
    private val adapter = ScheduleAdapter()
    /**
     * Compared with the activity's selection in setUserVisibleHint to detect a class changed
     * elsewhere while this page was hidden.
     */
    private var selectedClassIndex = 0

    private fun applyViewType() {
        viewType = (hostActivity as VideoScheduleActivity).viewTypes
        if (viewType == 0) {
            showGridLayout()
        } else {
            showLinearLayout()
        }
    }

    private fun updateClass() {
        val activity = hostActivity as VideoScheduleActivity
        selectedClassIndex = activity.classSelected
        // If safeGet yields null for this index, the error state is shown and no request can be
        // made.
        val classType: ClassType? = activity.classTypes.safeGet(activity.classSelected)
        this.classType = classType
        if (classType == null) {
            statusLayout.showError()
        } else {
            orderView.text = classType.name
            orderView.setOnClickListener(this)
            statusLayout.showLoading()
        }
        // Requests only after isDataLoaded is set; before that, the first request comes from
        // onLazyLoad.
        if (isDataLoaded) {
            loadData()
        }
    }

    private fun showGridLayout() {
        layoutModeView.isSelected = false
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        adapter.setViewType(viewType)
        (hostActivity as VideoScheduleActivity).viewTypes = viewType
    }

    private fun showLinearLayout() {
        layoutModeView.isSelected = true
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.setViewType(viewType)
        (hostActivity as VideoScheduleActivity).viewTypes = viewType
    }

    private fun showOrderMenu() {
        val dialog = BottomMenuDialog(context, 0, R.layout.dialog_video_schedule_bootom_menu)
        val activity = hostActivity as VideoScheduleActivity
        // The current class is tinted with skin colour 1. Tapping another entry stores the new
        // index on the activity and reloads, and tapping the current one only closes the dialog. A
        // null class list shows an empty menu.
        activity.classTypes?.forEachIndexed { index, it ->
            dialog.addItem(BottomMenuDialog.Item().apply {
                text = it.name
                if (index == activity.classSelected) {
                    textColor = SkinManager.getInstance().currentSkin.getColor(1)
                } else {
                    setTextColorRes(R.color.colorDefaultText)
                }
                onClickListener = View.OnClickListener {
                    if (index != activity.classSelected) {
                        activity.classSelected = index
                        updateClass()
                    }
                    dialog.dismiss()
                }
            })
        }
        dialog.show()
    }

    private fun loadData() {
        val type = classType?: return
        val date = dateText ?: return
        presenter.loadScheduleVideos(date, type.id, page, pageSize)
    }

    /**
     * When the page becomes visible again, it resyncs the class and layout only if they differ
     * from the activity's values, so an unchanged page does not reload.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (isDataLoaded && selectedClassIndex != (hostActivity as VideoScheduleActivity).classSelected) {
                updateClass()
            }
            if (isDataLoaded && viewType != (hostActivity as VideoScheduleActivity).viewTypes) {
                applyViewType()
            }
        }
    }

    override fun onRootViewCreated() {
        // The `!!` throws if the fragment was created without newInstance arguments.
        val args = arguments!!
        dateText = formatDate(
            args.getInt("year"),
            args.getInt("month") + 1,
            args.getInt("day") + 1
        )
        updateClass()
        // Runs after updateClass, so the recycler gets its layout manager before the adapter is
        // attached below.
        applyViewType()

        recyclerView.adapter = adapter
        layoutModeView.setOnClickListener(this)
    }

    override fun onLazyLoad() {
        loadData()
    }

    /**
     * Zero-pads month and day to two digits: formatDate(y, 3, 12) gives "y-03-12".
     */
    private fun formatDate(year: Int, month: Int, day: Int): String {
        return "$year-${if (month < 10) "0$month" else "$month"}-${if (day < 10) "0$day" else "$day"}"
    }

    override fun showScheduleVideos(videos: BasePageBean<ScheduleVideo>) {
        statusLayout.showContent()
        adapter.setItems(videos.list)
        // The empty state replaces the content only when the server reports no more pages and the
        // replaced list is empty.
        if (!videos.hasMore() && adapter.isEmpty()) {
            statusLayout.showEmpty()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_order -> {
                showOrderMenu()
            }
            R.id.tv_layout_mode -> {
                val activity = hostActivity as VideoScheduleActivity
                // Flips 0 to 1 and anything else to 0, then applies the new mode through the
                // activity value.
                activity.viewTypes = if (activity.viewTypes == 0) 1 else 0
                applyViewType()
            }
        }
    }

}
