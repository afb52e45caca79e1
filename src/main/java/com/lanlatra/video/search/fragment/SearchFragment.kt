/*
 * Shows paged search results for one type id and keyword, with pull-to-refresh and load-more. It
 * asks SearchPresenter for 20 items per page. The presenter answers through showSearchResult,
 * which replaces or appends rows depending on the refreshing flag and moves page forward. Nothing
 * is requested until onLazyLoad, which attaches the adapter, finds or creates the StatusLayout and
 * registers the refresh and load-more listeners. Because mStatusLayout is lateinit, it must be set
 * there before any result arrives.
 */
package com.lanlatra.video.search.fragment

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.view.bind.ext.bindView
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.search.adapter.SearchItemAdapter
import com.lanlatra.video.modules.search.bean.SearchBean
import com.lanlatra.video.search.mvp.SearchPresenter
import com.lanlatra.video.search.mvp.SearchPresenterImpl
import com.lanlatra.video.search.mvp.SearchView
import com.lanlatra.video.modules_search.R
import com.lanlatra.widget_lib.RefreshLayoutHelper

@PresenterBinding(SearchPresenterImpl::class)
class SearchFragment : BaseFragment(R.layout.fragment_search), SearchView {

    companion object FACTORY {

        /**
         * Stores the type id and search text in the arguments; typeId and searchText read them
         * lazily and fail if the fragment was built without this factory.
         */
        fun newInstance(id: Int, text: String): Fragment {
            val bundle = Bundle()
            bundle.putInt("id", id)
            bundle.putString("text", text)
            val fragment: Fragment = SearchFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val recyclerView: RecyclerView by bindView(R.id.searchRv)
    private val typeId: Int by lazy { arguments!!.get("id") as Int }
    private val searchText: String by lazy { arguments!!.get("text") as String }
    private val adapter = SearchItemAdapter()
    private lateinit var mStatusLayout: StatusLayout

    private val refreshLayout: SwipeRefreshLayout by bindView(R.id.srl)
    /**
     * Holds the next page to request; it starts at 1 and moves forward only after a successful
     * page that is not the last.
     */
    private var page = 1
    /**
     * Set by pull-to-refresh so the next request asks for page 1 and its result replaces the list
     * instead of appending to it.
     */
    private var refreshing = false

    private val presenter: SearchPresenter by lazyPresenter()

    override fun showSearchResult(success: Boolean, searchListBean: BasePageBean<SearchBean>) {
        refreshLayout.isRefreshing = false

        if (success) {
            mStatusLayout.showContent()
            if (refreshing) {
                refreshing = false
                // After a refresh, page is reset to 1, and if more pages exist it is bumped to 2
                // below.
                page = 1
                adapter.setItems(searchListBean.list)
            } else {
                searchListBean.list.let { adapter.addAll(it) }
            }
            // On the last page, an adapter with no rows shows the empty state; otherwise the
            // footer marks the end of the list.
            if (searchListBean.isLastPage) {
                if (adapter.isEmpty()) {
                    mStatusLayout.showEmpty()
                } else {
                    adapter.getLoadMoreView().loadMoreEnd()
                }
            } else {
                adapter.getLoadMoreView().loadMoreComplete()
                page++
            }
        } else {
            // The flag is captured before clearing so that a failed refresh shows a toast while a
            // failed load-more marks the footer as failed; page stays unchanged in both cases.
            val wasRefreshing = refreshing
            refreshing = false
            hideLoading()
            if (adapter.isEmpty()) {
                mStatusLayout.showError()
            } else {
                if (wasRefreshing) {
                    context.showToast("刷新失败")
                } else {
                    adapter.getLoadMoreView().loadMoreFail()
                }
            }
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        recyclerView.adapter = adapter
        // Reuses the refresh layout's parent when it is already a StatusLayout, and otherwise
        // creates one around the refresh layout.
        mStatusLayout = refreshLayout.parent.let {
            if (it is StatusLayout) {
                it
            } else {
                StatusLayout.createDefaultStatusLayout(refreshLayout)
            }
        }
        mStatusLayout.setRetryOnClickListener {
            loadData()
        }
        mStatusLayout.showLoading()
        // Sends the first request: page 1 with 20 items per page.
        presenter.searchPage(page, typeId, searchText,20)
        adapter.getLoadMoreView().bindSwipeRefreshLayout(refreshLayout)
        RefreshLayoutHelper.setOnRefreshListener(refreshLayout) {
            refreshing = true
            adapter.getLoadMoreView().reset()
            loadData()
        }
        adapter.setOnLoadMoreListener {
            loadData()
        }
    }

    protected fun loadData() {
        // A refresh always asks for page 1, and any other load asks for the current page counter.
        presenter.searchPage(if (refreshing) 1 else page, typeId, searchText,20)
    }

}
