/*
 * Shows a paged list of the users that a given user follows or that follow them, using the user id
 * and list type read from the intent. detachPresenter sets up the screen: title, adapter, status
 * layout, and retry and load-more hooks that all call attachPresenter. attachPresenter asks the
 * presenter for page pageIndex, 20 items at a time. onFocusListLoaded and onLoadError then update
 * the adapter and the status layout. statusLayout is only assigned in detachPresenter, so that
 * must run before any load callback arrives.
 */
package com.lanlatra.video.modules.user.activity

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalObserver
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.personal.page.FocusFansListAdapter
import com.lanlatra.video.user.api.InteractionAction
import com.lanlatra.video.user.api.PersonalPageModel
import com.lanlatra.video.user.api.UserPageView
import com.lanlatra.video.modules.user.bean.FocusFansListBean
import com.lanlatra.video.modules_user.R
import app.view.bind.ext.bindView

@Route(path = "/user/personal_page_fans")
@PresenterBinding(PersonalPageModel::class)
class PersonalPageFansActivity : BaseActivity(R.layout.activity_personal_page_fans), UserPageView {

    private val titleBar by bindView<DefaultTitleBar>(R.id.titleBar)
    private val recyclerView by bindView<RecyclerView>(R.id.rv_list)
    /**
     * lateinit: reading it before detachPresenter assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var statusLayout: StatusLayout
    private val presenter by lazyPresenter<InteractionAction>()
    private val adapter: FocusFansListAdapter = FocusFansListAdapter()

    /**
     * Page sent with each request; starts at 1, moves on only after a page that is not the last,
     * and goes back to 1 when the user changes.
     */
    private var pageIndex = 1
    // Context 自带隐藏的 getUserId()，换一个 JVM 名
    @get:JvmName("getPageUserId")
    private val userId: Int by lazy { intent.getIntExtra("user_id", 0) } // 用户ID
    private val focusFansType: Int by lazy { // 列表类型：1 关注，2 粉丝
        // Defaults to 0 when the extra is missing, which matches neither 2 nor 1, so getTitleText
        // falls through to the focus title.
        intent.getIntExtra("personal_page_focus_fans_type", 0)
    }

    /**
     * Only follow events with changed true change the list. On the user's own focus list the item
     * is removed; everywhere else its button shows the new status (status: 1 followed, 2 not).
     */
    override fun onFollowChanged(userId: Int, status: Int, changed: Boolean) {
        if (changed) {
            if (isSelf()) {
                if (focusFansType == 1) {
                    adapter.removeByUserId(userId)
                } else {
                    adapter.updateItem(userId, status)
                }
            } else {
                adapter.updateItem(userId, status)
            }
        }
    }

    override fun onFocusListLoaded(list: BasePageBean<FocusFansListBean>) {
        adapter.addAll(list.list)
        statusLayout.showContent()
        // A user with zero fans gets a first response that is the last page with nothing added, so
        // the empty view shows instead of the load-more end marker.
        if (list.isLastPage) {
            if (adapter.isEmpty()) {
                statusLayout.showEmpty()
            } else {
                adapter.getLoadMoreView().loadMoreEnd()
            }
        } else {
            adapter.getLoadMoreView().loadMoreComplete()
            // For example, after page 1 arrives and is not last, the next load-more request asks
            // for page 2.
            pageIndex += 1
        }
    }

    override fun onLoadError(throwable: Throwable?, isRefresh: Any?) {
        // A failed first load replaces the list with the error view, whose retry repeats the same
        // pageIndex; later failures keep the shown items.
        if (adapter.isEmpty()) {
            statusLayout.showError()
        } else {
            adapter.getLoadMoreView().loadMoreFail()
        }
    }

    override fun attachPresenter() {
        presenter.loadFocusFansList(userId, focusFansType, pageIndex, 20)
    }

    override fun detachPresenter() {
        titleBar.setTitle(getTitleText())
        recyclerView.adapter = adapter
        statusLayout = StatusLayout.createDefaultStatusLayout(recyclerView)
        statusLayout.showLoading()
        statusLayout.setRetryOnClickListener { attachPresenter() }
        adapter.setOnLoadMoreListener { attachPresenter() }
        adapter.setOnFollowClickListener { id, type -> presenter.follow(id, type) }
        GlobalObserver.observe(this, User::class.java, {
            // The list is cleared and the page reset before reloading, so rows from before the
            // user change are not mixed with the new first page.
            adapter.clear()
            pageIndex = 1
            attachPresenter()
        }, false)
    }

    private fun getTitleText(): String {
        if (focusFansType == 2) {
            return if (isSelf()) "我的粉丝" else "TA的粉丝"
        }
        return if (isSelf()) "我的关注" else "TA的关注"
    }

    private fun isSelf(): Boolean {
        val user = User.getInstance()
        // With no logged-in user this is false, so the "TA" titles are used.
        return user != null && userId == user.id
    }
}
