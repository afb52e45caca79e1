/*
 * Shows one user's interactions as a paged list and sends report, delete and like actions to the
 * presenter. Pages are requested from the presenter, and the results come back through the
 * UserPageView callbacks. Those callbacks fill the adapter and switch the status layout between
 * loading, content, empty and error. The refreshing flag and pageIndex are shared between loadPage
 * and onInteractionLoaded: loadPage picks the page number from them, and onInteractionLoaded
 * decides whether to replace or append and advances the counter.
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
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.video.personal.page.InteractionListAdapter
import com.lanlatra.video.user.api.InteractionAction
import com.lanlatra.video.user.api.PersonalPageModel
import com.lanlatra.video.user.api.UserPageView
import com.lanlatra.widget_lib.RefreshLayoutHelper
import app.view.bind.ext.bindView

@PresenterBinding(PersonalPageModel::class)
class PersonalInteractionFragment : BaseFragment(R.layout.fragment_personal_page_interaction), UserPageView {
    private val recyclerView: RecyclerView by bindView<RecyclerView>(R.id.rv_list)

    private val swipeRefreshLayout: SwipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.srl)

    /**
     * The id is read from the bundle written by newInstance; -1 is used only when the fragment has
     * no arguments bundle at all.
     */
    private val userId by lazy {
        arguments?.getInt("user_id") ?: -1
    }
    /**
     * This is lazy so the status layout wraps swipeRefreshLayout only after the view exists; it is
     * first touched in onLazyLoad.
     */
    private val statusLayout by lazy {
        StatusLayout.createDefaultStatusLayout(swipeRefreshLayout)
    }
    private val adapter = InteractionListAdapter()
    private val presenter by lazyPresenter<InteractionAction>()
    /**
     * This stays true from a pull-to-refresh or retry until a page arrives, so that the reply
     * replaces the list instead of being appended.
     */
    private var refreshing = false
    /**
     * This is the next page to request. It is advanced only when a page that is not the last one
     * arrives: after page 1 with more to come, it becomes 2.
     */
    private var pageIndex = 1

    override fun onLazyLoad() {
        adapter.onPositionChanged(userId)
        recyclerView.adapter = adapter

        RefreshLayoutHelper.setOnRefreshListener(swipeRefreshLayout) {
            refreshing = true
            loadPage()
        }

        statusLayout.showLoading()

        // Retry sets refreshing, so the reply restarts from page 1 and replaces what the adapter
        // holds.
        statusLayout.setRetryOnClickListener {
            refreshing = true;
            loadPage();
        }

        // Load-more sends pageIndex unchanged, because it was already advanced when the previous
        // page arrived.
        adapter.setOnLoadMoreListener {
            loadPage()
        }
        loadPage()

        // The type code picks the target: 1 is a comment, 2 a reply and 3 a bullet chat. A null
        // content is sent as an empty string, and any other code does nothing.
        adapter.setReportListener { id,reasonId,content,type ->
            when (type) {
                1 ->  presenter.reportComment(id,reasonId, content ?: "")
                2 ->  presenter.reportReply(id,reasonId, content ?: "");
                3 ->  presenter.reportBulletChat(id,reasonId, content ?: "");
            }
        }
        adapter.setDeleteListener {
            when(it.type){
                1-> presenter.deleteComment(it)
                2-> presenter.deleteReply(it)
                3-> presenter.deleteBulletChat(it)
            }
        }
        // A like passes the item's id and isLike. Bullet chats are liked through commentId, not
        // replyId.
        adapter.setLikeListener {
            when(it.type){
                1-> presenter.likeComment(it.commentId,it.isLike)
                2-> presenter.likeReply(it.replyId,it.isLike)
                3-> presenter.likeBulletChat(it.commentId,it.isLike)
            }
        }
    }

    // A refresh always requests the first page, otherwise the next one
    protected fun loadPage() {
        val page = if (refreshing) 1 else pageIndex
        presenter.loadInteractionList(userId, page, 20)
    }

    /**
     * This removal callback and the two below it drop the item by id and show the empty state once
     * nothing is left.
     */
    override fun onItemRemoved(item: InteractionListBean) {
        adapter.removeInteractionById(item.id)
        if (adapter.isEmpty()) {
            statusLayout.showEmpty()
        }
    }

    override fun onInteractionRemoved(item: InteractionListBean) {
        adapter.removeInteractionById(item.id)
        if (adapter.isEmpty()) {
            statusLayout.showEmpty()
        }
    }

    override fun onEntryRemoved(item: InteractionListBean) {
        adapter.removeInteractionById(item.id)
        if (adapter.isEmpty()) {
            statusLayout.showEmpty()
        }
    }

    /**
     * On refresh, the load-more footer is reset and the list is cleared and refilled from page 1.
     * Otherwise the page is appended. For example, a refresh that returns a page that is not the
     * last sets pageIndex to 1 and then 2.
     */
    override fun onInteractionLoaded(list: BasePageBean<InteractionListBean>) {
        if (refreshing) {
            adapter.getLoadMoreView().reset()
            refreshing = false
            pageIndex = 1
            adapter.clear()
            adapter.setItems(list.list)
        } else {
            adapter.addAll(list.list)
        }

        // Content is shown first; the empty state below overrides it when a last page leaves the
        // adapter with no items.
        statusLayout.showContent()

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
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The full-screen error appears only when no items are shown. Otherwise the footer marks the
     * failure and the loaded items stay visible.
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
         * The user id goes into the arguments bundle so userId can read it back.
         */
        fun newInstance(userId: Int): PersonalInteractionFragment {
            val fragment = PersonalInteractionFragment()
            val bundle = Bundle()
            bundle.putInt("user_id", userId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
