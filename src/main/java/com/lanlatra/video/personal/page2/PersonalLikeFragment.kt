/*
 * Shows one user's liked videos as a paged list loaded through the presenter. loadPage asks for 20
 * items of a page chosen from the refreshing flag and pageIndex. onLikeListLoaded and onLoadError
 * receive the results and update the adapter, the load-more footer and the status layout.
 */
package com.lanlatra.video.personal.page2

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import app.view.bind.ext.bindView

@PresenterBinding(PersonalPageModel::class)
class PersonalLikeFragment : BaseFragment(R.layout.fragment_personal_page_like), UserPageView {
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.srl)
    private val recyclerView: RecyclerView by bindView<RecyclerView>(R.id.rv_list)

    /**
     * The id is read from the bundle written by newInstance; -1 is used only when no arguments
     * bundle exists.
     */
    private val userId by lazy {
        arguments?.getInt("user_id") ?: -1
    }
    /**
     * This is created on first use in onLazyLoad, once swipeRefreshLayout is bound.
     */
    private val statusLayout by lazy {
        StatusLayout.createDefaultStatusLayout(swipeRefreshLayout)
    }
    private val adapter = LikeVideoAdapter()
    private val presenter by lazyPresenter<InteractionAction>()
    /**
     * This is true between a pull-to-refresh and the next loaded page; it makes loadPage request
     * page 1 and makes the reply replace the list.
     */
    private var refreshing = false
    /**
     * This is the next page to request, advanced after each page that is not the last: page 1 with
     * more data leaves it at 2.
     */
    private var pageIndex = 1

    override fun onLazyLoad() {
        recyclerView.adapter = adapter

        statusLayout.showLoading()

        RefreshLayoutHelper.setOnRefreshListener(swipeRefreshLayout) {
            refreshing = true
            loadPage()
        }

        // Retry leaves refreshing as it is, so it requests whatever page loadPage selects at that
        // moment.
        statusLayout.setRetryOnClickListener {
            loadPage()
        }

        adapter.setOnLoadMoreListener {
            loadPage()
        }
        loadPage()

    }

    // A refresh always requests the first page, otherwise the next one
    protected fun loadPage() {
        val page = if (refreshing) 1 else pageIndex
        presenter.loadLikeVideos(userId, page, 20)
    }

    /**
     * On refresh, the footer is reset, pageIndex goes back to 1 and setItems replaces the list.
     * Other pages are appended.
     */
    override fun onLikeListLoaded(list: BasePageBean<LikeVideoBean>) {
        if (refreshing) {
            adapter.getLoadMoreView().reset()
            refreshing = false
            pageIndex = 1
            adapter.setItems(list.list)
        } else {
            adapter.addAll(list.list)
        }

        statusLayout.showContent()

        // If the last page arrives with no items at all, the empty state is shown; with items, the
        // footer shows that there is no more data.
        if (list.isLastPage) {
            if (adapter.isEmpty()) {
                statusLayout.showEmpty()
            } else {
                adapter.getLoadMoreView().loadMoreEnd()
            }
        } else {
            adapter.getLoadMoreView().loadMoreComplete()
            pageIndex++
        }
        // The refresh spinner is stopped on every completed load, whether it came from a pull or
        // from load-more.
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The error screen appears only when the list is empty. Otherwise only the footer reports the
     * failure.
     */
    override fun onLoadError(throwable: Throwable?, data: Any?) {
        swipeRefreshLayout.isRefreshing = false
        if (adapter.isEmpty()) {
            statusLayout.showError();
        } else {
            adapter.getLoadMoreView().loadMoreFail();
        }
    }


    companion object {
        /**
         * The user id is stored under the same key that userId reads.
         */
        fun newInstance(userId: Int): PersonalLikeFragment {
            val fragment = PersonalLikeFragment()
            val bundle = Bundle()
            bundle.putInt("user_id", userId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
