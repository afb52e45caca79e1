/*
 * Loads the channel list only once both conditions hold: the app's launch step has finished and
 * this page's view exists, in whichever order they happen. It requests the list at most once. The
 * presenter answers with channel types, and each becomes a tab view. Picking a tab asks the
 * presenter for that channel, whose IndexHomeData is rebuilt as a heading plus a vertical list for
 * each column. refresh starts the first load if none has begun, and after that refreshes the index
 * instead.
 */
package com.lanlatra.video.modules.index.message

import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.bind.ext.bindView
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.bean2.ClassType
import com.lanlatra.video.modules.index.MainActivity
import com.lanlatra.video.modules.index.activity.VideoScheduleActivity
import com.lanlatra.video.modules.index.adapter.SimpleVideoAdapter
import com.lanlatra.video.modules.index.bean2.IndexHomeData
import com.lanlatra.video.modules.index.messagemvp.IndexView
import com.lanlatra.video.modules.index.messagemvp.ScheduleListener
import com.lanlatra.video.modules.index.messagemvp.VideoActions
import com.lanlatra.video.modules.room.activity.PlayerRoomHallActivity
import com.lanlatra.video.modules_index.R

/**
 * 首页：频道与当前频道的栏目。页头是月排期表与放映厅的入口。启动请求完成后（onLaunchFinished）才开始加载。
 */
@PresenterBinding(ScheduleListener::class)
class HomeFragment : BaseMessageFragment(R.layout.fragment_home), IndexView, MainActivity.Refreshable {
    private val channelBar: LinearLayout by bindView(R.id.ll_channels)
    private val columnList: LinearLayout by bindView(R.id.ll_columns)
    private val presenter: VideoActions by lazyPresenter()
    /**
     * Set by onLaunchFinished. Loading waits on this so that it starts only after launch.
     */
    private var launchFinished = false
    /**
     * Makes loadChannels run its request once for each fragment instance.
     */
    private var channelsRequested = false

    override fun onRootViewCreated() {
        setChildClickListener(R.id.tv_schedule) { startActivity(Intent(context, VideoScheduleActivity::class.java)) }
        setChildClickListener(R.id.tv_room_hall) { startActivity(Intent(context, PlayerRoomHallActivity::class.java)) }
    }

    /**
     * If the view is not created yet, onLazyLoad starts the load once it is.
     */
    fun onLaunchFinished() {
        launchFinished = true
        if (isViewCreated) loadChannels()
    }

    /**
     * Covers the other order: the page is shown before launch finishes, so loading waits for
     * onLaunchFinished.
     */
    override fun onLazyLoad() {
        if (launchFinished) loadChannels()
    }

    private fun loadChannels() {
        // Both onLaunchFinished and onLazyLoad can reach this, so the guard keeps refreshChannels
        // to a single call.
        if (channelsRequested) return
        channelsRequested = true
        presenter.refreshChannels()
    }

    override fun refresh() {
        // Before any channel request, refresh performs the first load, so it never refreshes an
        // index that was never requested.
        if (channelsRequested) presenter.refreshIndex() else loadChannels()
    }

    override fun showChannelTypes(types: List<ClassType>) {
        // 迟到的回答可能到达重建后已移除的页面
        if (!isAdded) return
        // Clearing first keeps a repeated answer from duplicating the tabs.
        channelBar.removeAllViews()
        types.forEachIndexed { index, type ->
            val tab = TextView(context)
            tab.text = type.name
            tab.gravity = Gravity.CENTER
            tab.setPadding(context.dpToPx(12f), 0, context.dpToPx(12f), 0)
            tab.setOnClickListener { selectChannel(index) }
            channelBar.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        // Selecting the first channel both highlights it and triggers its index load. An empty
        // list leaves the bar blank and loads nothing.
        if (types.isNotEmpty()) selectChannel(0)
    }

    private fun selectChannel(index: Int) {
        // Marks only the tapped tab as selected, so exactly one tab shows the selected state.
        for (i in 0 until channelBar.childCount) channelBar.getChildAt(i).isSelected = i == index
        presenter.selectChannel(index, 0)
    }

    override fun showIndexHome(data: IndexHomeData) {
        if (!isAdded) return
        // Each call replaces all the columns, so switching channels never stacks old content under
        // new.
        columnList.removeAllViews()
        data.columnList?.forEach { column ->
            val title = TextView(context)
            title.text = column.name
            title.textSize = 18f
            title.setPadding(context.dpToPx(12f), context.dpToPx(12f), 0, 0)
            columnList.addView(title)
            val rows = RecyclerView(context)
            rows.layoutManager = LinearLayoutManager(context)
            // Turned off so each inner list does not take scroll gestures on its own.
            rows.isNestedScrollingEnabled = false
            val adapter = SimpleVideoAdapter()
            rows.adapter = adapter
            adapter.setItems(column.list)
            columnList.addView(rows)
        }
    }
}
