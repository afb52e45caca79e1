/*
 * Loads a list of rooms from the presenter into a grid with pull-to-refresh, retry, and empty or
 * error states. detachPresenter sets up the adapter, the span rule and the listeners.
 * attachPresenter turns on the refresh spinner and calls getRoomHall. The result comes back
 * through onRoomHallLoaded or onLoadError, and both turn the spinner off. The search, create and
 * random-match buttons open other screens with request code 100, and coming back from any of them
 * reloads the list.
 */
package com.lanlatra.video.modules.room.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.view.bind.ext.bindView
import app.im.ImManager
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.ItemViewType
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.chatroom.RoomService
import com.lanlatra.video.chatroom.VideoChatRoomPresenter
import com.lanlatra.video.chatroom.VideoChatRoomView
import com.lanlatra.video.modules.room.bean.PlayerRoomHallBean
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.chat.PlayerRoomHallAdapter
import com.lanlatra.widget_lib.RefreshLayoutHelper

@PresenterBinding(VideoChatRoomPresenter::class)
class PlayerRoomHallActivity : BaseActivity(R.layout.activity_player_room_hall), View.OnClickListener,
    VideoChatRoomView {
    private val statusLayout by bindView<StatusLayout>(R.id.sl)
    private val recyclerView by bindView<RecyclerView>(R.id.rv_list)
    private val swipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.srl)

    private val adapter = PlayerRoomHallAdapter()

    private val presenter by lazyPresenter<RoomService>()

    /**
     * Starts one load. Retry, pull-to-refresh and returning from an opened screen all reuse this
     * method, so each of them shows the spinner and fetches again.
     */
    override fun attachPresenter() {
        swipeRefreshLayout.isRefreshing = true
        presenter.getRoomHall()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code that onClick passes when it opens another screen, so any return
        // from those screens reloads the list, whatever the resultCode.
        when (requestCode) {
            100 -> {
                statusLayout.showContent()
                attachPresenter()
            }
        }
    }

    override fun onRoomHallLoaded(list: BasePageBean<PlayerRoomHallBean>) {
        // The page's list replaces the current items, so the empty check below reflects only this
        // response.
        adapter.setItems(list.list)
        if (adapter.isEmpty()) {
            statusLayout.showEmpty()
        } else {
            statusLayout.showContent()
            adapter.getLoadMoreView().loadMoreComplete()
        }
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_search, R.id.sc_create -> {
                ARouter.getInstance().build("/player/room_video_list").navigation(this, 100)
            }
            R.id.iv_random_match -> {
                ARouter.getInstance().build("/player/room_random_match").navigation(this, 100)
            }
            else -> {}
        }
    }

    override fun onLoadError(throwable: Throwable?, what: Any?) {
        // The full error view appears only when there is nothing to show. If items are already
        // loaded, they stay visible and only a toast reports the failure.
        if (adapter.isEmpty()) {
            statusLayout.showError()
        } else {
            context.showToast(throwable.getErrorMessage())
        }
        swipeRefreshLayout.isRefreshing = false
    }

    override fun detachPresenter() {
        ImManager.initClient()
        recyclerView.adapter = adapter
        // The layout must supply a GridLayoutManager, otherwise this cast throws.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        // Full-width items span the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With a span count of 2, for example, the load-more item returns 2 and takes its own
            // row, while each room item returns 1, so rooms sit two to a row.
            override fun getSpanSize(position: Int): Int = if (adapter.getItemViewType(position)  == ItemViewType.LOAD_MORE.type) {
                layoutManager.spanCount
            } else {
                1
            }
        }
        // Search and create both lead to the same route with the same request code.
        setOnClickListenerById(R.id.sc_create, this)
        setOnClickListenerById(R.id.iv_search, this)
        setOnClickListenerById(R.id.iv_random_match, this)
        statusLayout.setRetryOnClickListener {
            attachPresenter()
        }
        RefreshLayoutHelper.setOnRefreshListener(swipeRefreshLayout) {
            attachPresenter()
        }
    }
}
