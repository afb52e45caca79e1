/*
 * Shows one user's film lists as a paged list with pull-to-refresh, load-more, and loading, empty
 * and error states. The user id comes from the arguments set by newInstance. onLazyLoad wires the
 * adapter and listeners, and every path (first load, refresh, retry, load-more) then goes through
 * loadPage. loadPage replaces the rows for page 1 and appends them for later pages. pageIndex
 * holds the next page to request and advances only after a successful page that is not the last.
 */
package com.lanlatra.video.personal.page2

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.filmlist.FilmListModel
import com.lanlatra.video.modules.user.bean.FilmBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.widget_lib.RefreshLayoutHelper

/**
 * 个人主页“片单”页：他建的片单，点开片单详情。
 */
class PersonalFilmFragment : BaseFragment(R.layout.fragment_personal_page_like) {
    private val swipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.srl)
    private val recyclerView by bindView<RecyclerView>(R.id.rv_list)
    /**
     * Falls back to -1 only when there is no arguments bundle at all; newInstance always supplies
     * one.
     */
    private val userId by lazy { arguments?.getInt("user_id") ?: -1 }
    private val statusLayout by lazy { StatusLayout.createDefaultStatusLayout(swipeRefreshLayout) }
    private val model = FilmListModel()
    private val adapter = FilmAdapter()
    /**
     * Next page for load-more. After page 1 succeeds and is not last it becomes 2, after page 2 it
     * becomes 3, and so on.
     */
    private var pageIndex = 1

    override fun onLazyLoad() {
        recyclerView.adapter = adapter
        statusLayout.showLoading()
        RefreshLayoutHelper.setOnRefreshListener(swipeRefreshLayout) { loadPage(1) }
        statusLayout.setRetryOnClickListener { loadPage(1) }
        adapter.setOnLoadMoreListener { loadPage(pageIndex) }
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        // Responses that arrive after the fragment is destroyed are dropped before any view is
        // touched. On error the full error page shows only while the list is empty. Otherwise the
        // footer shows a load-more failure and pageIndex is kept, so the same page is requested
        // again.
        model.applySchedulers(model.api.getFilmPage(userId, page, 20)).subscribe(createObserver(onResponseSuccess = {
            if (isFragmentDestroyed) return@createObserver
            if (page == 1) {
                // A first page resets the footer and pageIndex before the rows are replaced, so a
                // refresh after reaching the end can page again.
                adapter.getLoadMoreView().reset()
                pageIndex = 1
                adapter.setItems(it.data.list.filterNotNull())
            } else {
                adapter.addAll(it.data.list.filterNotNull())
            }
            statusLayout.showContent()
            if (it.data.isLastPage) {
                // An empty last page shows the empty state. Otherwise the footer marks the end and
                // pageIndex is not advanced.
                if (adapter.isEmpty) statusLayout.showEmpty() else adapter.getLoadMoreView().loadMoreEnd()
            } else {
                adapter.getLoadMoreView().loadMoreComplete()
                pageIndex++
            }
            swipeRefreshLayout.isRefreshing = false
        }, onResponseError = {
            if (isFragmentDestroyed) return@createObserver
            swipeRefreshLayout.isRefreshing = false
            if (adapter.isEmpty) statusLayout.showError() else adapter.getLoadMoreView().loadMoreFail()
        }))
    }

    private class FilmAdapter : BaseRecyclerViewAdapter<FilmBean>() {
        override fun getItemLayoutId(position: Int): Int = R.layout.item_personal_page_film

        override fun onBindItem(holder: BaseViewHolder, position: Int, item: FilmBean) {
            holder.setText(R.id.tv_title, item.title)
            holder.setText(R.id.tv_intro, item.intro)
            holder.setText(R.id.tv_count, context.getString(R.string.personal_film_count, item.vodCount))
            // Tapping a list opens its detail page with the list id and its owner's member id.
            holder.setOnClickListener {
                ARouter.getInstance().build("/user/me_film_detail")
                    .withInt("film_id", item.id)
                    .withInt("user_id", item.memberId)
                    .navigation(context)
            }
        }
    }

    companion object {
        fun newInstance(userId: Int) = PersonalFilmFragment().apply {
            arguments = Bundle().apply { putInt("user_id", userId) }
        }
    }
}
