/*
 * Shows a user's collected videos with pull-to-refresh and load-more. onLazyLoad wires the views
 * and requests page 1. The presenter replies with onLikeListLoaded for a fresh list or
 * onLikeListAppended for a further page. Both end in onPageLoaded, which updates the status layout
 * and advances pageIndex, while errors go to onLoadError.
 */
package com.lanlatra.video.personal.page2

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.view.bind.ext.bindView
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.video.personal.page.LikeVideoAdapter
import com.lanlatra.video.user.api.InteractionAction
import com.lanlatra.video.user.api.PersonalPageModel
import com.lanlatra.video.user.api.UserPageView
import com.lanlatra.widget_lib.RefreshLayoutHelper

/**
 * 个人主页“收藏”页：收藏的视频，下拉刷新、上拉加载。
 */
@PresenterBinding(PersonalPageModel::class)
class PersonalCollectFragment : BaseFragment(R.layout.fragment_personal_page_like), UserPageView {
    private val swipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.srl)
    private val recyclerView by bindView<RecyclerView>(R.id.rv_list)
    /**
     * Missing arguments give -1, while arguments that lack user_id give 0 from getInt.
     */
    private val userId by lazy { arguments?.getInt("user_id") ?: -1 }
    /**
     * Created on first use, which comes after the view is bound, and wraps the refresh layout.
     */
    private val statusLayout by lazy { StatusLayout.createDefaultStatusLayout(swipeRefreshLayout) }
    private val adapter = LikeVideoAdapter()
    private val presenter by lazyPresenter<InteractionAction>()
    private var pageIndex = 1

    override fun onLazyLoad() {
        recyclerView.adapter = adapter
        statusLayout.showLoading()
        // Refresh and retry both start again from page 1.
        RefreshLayoutHelper.setOnRefreshListener(swipeRefreshLayout) { loadPage(1) }
        statusLayout.setRetryOnClickListener { loadPage(1) }
        // Load-more requests pageIndex, which onPageLoaded has already advanced past the last page
        // received.
        adapter.setOnLoadMoreListener { loadPage(pageIndex) }
        loadPage(1)
    }

    private fun loadPage(page: Int) = presenter.loadCollectVideos(userId, page, 20)

    override fun onLikeListLoaded(list: BasePageBean<LikeVideoBean>) {
        adapter.getLoadMoreView().reset()
        // Resetting to 1 here and then incrementing in onPageLoaded makes the next load-more ask
        // for page 2.
        pageIndex = 1
        adapter.setItems(list.list)
        onPageLoaded(list)
    }

    override fun onLikeListAppended(list: BasePageBean<LikeVideoBean>) {
        adapter.addAll(list.list)
        onPageLoaded(list)
    }

    private fun onPageLoaded(list: BasePageBean<LikeVideoBean>) {
        statusLayout.showContent()
        if (list.isLastPage) {
            if (adapter.isEmpty()) statusLayout.showEmpty() else adapter.getLoadMoreView().loadMoreEnd()
        } else {
            adapter.getLoadMoreView().loadMoreComplete()
            pageIndex++
        }
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onLoadError(throwable: Throwable?, data: Any?) {
        swipeRefreshLayout.isRefreshing = false
        // Stops the refresh spinner first. With no items the full error view appears; otherwise
        // only the footer is marked as failed.
        if (adapter.isEmpty()) statusLayout.showError() else adapter.getLoadMoreView().loadMoreFail()
    }

    companion object {
        /**
         * Builds the fragment with user_id in its arguments.
         */
        fun newInstance(userId: Int) = PersonalCollectFragment().apply {
            arguments = Bundle().apply { putInt("user_id", userId) }
        }
    }
}
