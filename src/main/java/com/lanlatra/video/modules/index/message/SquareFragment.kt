/*
 * Shows a two-column staggered feed of square posts with pull-to-refresh, load-more paging,
 * comment and film likes, and a search button. Adapter and listeners are attached only in
 * onLazyLoad, and all requests go through the LikeActions presenter. The isFirstPage flag picks
 * both the requested page and whether showSquares replaces or appends items. Results returned for
 * request code 100 either reload the feed or are passed to the registered list-changed callback.
 */
package com.lanlatra.video.modules.index.message

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.MainActivity
import com.lanlatra.video.modules.index.adapter.SquareAdapter
import com.lanlatra.video.modules.index.bean2.SquareBean
import com.lanlatra.video.modules.index.messagemvp.LikeActions
import com.lanlatra.video.modules.index.messagemvp.SquarePresenterImpl
import com.lanlatra.video.modules.index.messagemvp.SquareView
import com.lanlatra.video.modules.index.widget.FixStaggeredGridLayoutManager
import com.lanlatra.video.modules_index.R
import com.lanlatra.widget_lib.RefreshLayoutHelper
import app.view.bind.ext.bindView

@PresenterBinding(SquarePresenterImpl::class)
class SquareFragment : BaseMessageFragment(R.layout.fragment_square), SquareView, View.OnClickListener, MainActivity.Refreshable {

    private val titleBar: DefaultTitleBar by bindView(R.id.title_bar)
    private val refreshLayout: SwipeRefreshLayout by bindView(R.id.srl)
    private val recyclerView: RecyclerView by bindView(R.id.rv_list)
    private val statusLayout: StatusLayout by lazy { StatusLayout.createDefaultStatusLayout(refreshLayout) }
    private val adapter = SquareAdapter(this)
    /**
     * While true, the next request asks for page 1 and its result replaces the list. It is cleared
     * after the first result and set again by refreshData and onLoadError.
     */
    private var isFirstPage = true

    /**
     * Receives the id and boolean type read from the result intent in onActivityResult.
     */
    private var listChangedCallback: ((Int, Boolean) -> Unit)? = null

    private val likePresenter: LikeActions by lazyPresenter()

    private fun refreshData() {
        isFirstPage = true
        refreshLayout.isRefreshing = false
        // Resetting the load-more footer lets paging resume after an earlier end or failure.
        adapter.getLoadMoreView().reset()
        loadData()
    }

    private val ownUserId: Int by lazy {
        User.getInstance().id
    }

    override fun onLoadError(throwable: Throwable?, data: Any?) {
        // After any error, the next load starts again from page 1 and replaces the list. The
        // full-page error appears only when nothing is shown yet; otherwise only the footer
        // reports failure.
        isFirstPage = true
        refreshLayout.isRefreshing = false
        if (adapter.isEmpty()) {
            statusLayout.showError()
        } else {
            adapter.getLoadMoreView().loadMoreFail()
        }
    }

    override fun onRootViewCreated() {
        titleBar.backView.visibility = View.GONE
        recyclerView.layoutManager = FixStaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
    }

    /**
     * Runs when the page is first loaded lazily, so until then the recycler has no adapter and no
     * listeners.
     */
    override fun onLazyLoad() {
        recyclerView.adapter = adapter
        statusLayout.showLoading()
        RefreshLayoutHelper.setOnRefreshListener(refreshLayout) { refreshData() }
        statusLayout.setRetryOnClickListener {
            loadData()
        }
        adapter.setOnLoadMoreListener {
            loadData()
        }
        loadData()

        // Both like callbacks pass the item id and its current likeStatus to the presenter.
        adapter.onCommentClick = {
            likePresenter.commentLike(it.id, it.likeStatus)
        }
        adapter.onFilmClick = {
            likePresenter.filmLike(it.id, it.likeStatus)
        }
        setChildClickListener(R.id.iv_search, this)
    }

    protected fun loadData() {
        // Sends page 1 for the first page and 0 for any later one, with 20 items per request.
        likePresenter.loadSquares(if (isFirstPage) 1 else 0, 20)
    }

    fun setOnListChangedListener(callback: (Int, Boolean) -> Unit) {
        listChangedCallback = callback
    }

    override fun refresh() {
        if (isViewCreated) {
            // Stopping the current fling first keeps it from competing with the smooth scroll to
            // position 0.
            recyclerView.stopScroll()
            recyclerView.smoothScrollToPosition(0)
        }
    }

    override fun showSquares(page: BasePageBean<SquareBean>) {
        val list = page.list
        if (isFirstPage) {
            isFirstPage = false
            adapter.setItems(list)
        } else {
            adapter.addAll(list)
        }
        statusLayout.showContent()
        // An empty page means the end: the empty state is shown if nothing is listed, and
        // otherwise the footer shows that there is no more.
        if (!list.isNullOrEmpty()) {
            adapter.getLoadMoreView().loadMoreComplete()
        } else {
            if (adapter.isEmpty()) {
                statusLayout.showEmpty()
            } else {
                adapter.getLoadMoreView().loadMoreEnd()
            }
        }
        refreshLayout.isRefreshing = false
        // With isShowEmptyStatus set, a list of 1 to 6 items is marked as ended. Without it, a
        // non-empty page that leaves 6 or fewer items triggers another request at once: a first
        // page of 4 items loads again with page 0.
        if (ConfigBean.getInstance().isShowEmptyStatus) {
            if (!adapter.items.isNullOrEmpty() && adapter.items.size <= 6) {
                adapter.getLoadMoreView().loadMoreEnd()
            }
        } else {
            if (!list.isNullOrEmpty() && adapter.items.size <= 6) {
                loadData()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code 11 for request 100 reloads the feed. RESULT_OK with data forwards the id and
        // type, and a missing id reads as -1 and is ignored.
        if (requestCode == 100 && resultCode == 11) {
            refreshData()
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val listId = data.getIntExtra("square_list_id", -1)
            val listType = data.getBooleanExtra("square_list_type", false)
            if (listId != -1) {
                listChangedCallback?.invoke(listId, listType)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_search -> {
                // Opens the "/search/search" route through ARouter.
                ARouter.getInstance().build("/search/search").navigation()
            }
        }
    }

}
