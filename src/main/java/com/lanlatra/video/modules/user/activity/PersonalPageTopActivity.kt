/*
 * Lists received likes page by page through the bound InteractionAction presenter. detachPresenter
 * sets up the adapter, the status layout and the retry and load-more hooks. attachPresenter
 * requests the page stored in pageIndex, and the results come back through the UserPageView
 * callbacks onPersonalTopLoaded or onLoadError.
 */
package com.lanlatra.video.modules.user.activity

import androidx.recyclerview.widget.RecyclerView
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.modules.user.bean.PersonalPageTopBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.video.personal.page.PersonalPageTopAdapter
import com.lanlatra.video.user.api.InteractionAction
import com.lanlatra.video.user.api.PersonalPageModel
import com.lanlatra.video.user.api.UserPageView

/**
 * 收到的赞：谁赞了自己的哪条评论，点开去视频的评论。
 */
@Route(path = "/user/personal_page_top")
@PresenterBinding(PersonalPageModel::class)
class PersonalPageTopActivity : BaseActivity(R.layout.activity_personal_page_fans), UserPageView {
    private val titleBar by bindView<DefaultTitleBar>(R.id.titleBar)
    private val recyclerView by bindView<RecyclerView>(R.id.rv_list)
    private lateinit var statusLayout: StatusLayout
    private val presenter by lazyPresenter<InteractionAction>()
    private val adapter = PersonalPageTopAdapter()
    /**
     * The next page to request, starting at 1. It advances only after a page that is not the last
     * arrives, so retry and load-more ask for the same page again after a failure.
     */
    private var pageIndex = 1

    override fun detachPresenter() {
        titleBar.setTitle(getString(R.string.personal_received_likes))
        recyclerView.adapter = adapter
        // statusLayout is created here, so detachPresenter must run before any load callback
        // touches it.
        statusLayout = StatusLayout.createDefaultStatusLayout(recyclerView)
        statusLayout.showLoading()
        statusLayout.setRetryOnClickListener { attachPresenter() }
        adapter.setOnLoadMoreListener { attachPresenter() }
    }

    override fun attachPresenter() {
        // The page size is fixed at 20.
        presenter.loadReceivedLikes(pageIndex, 20)
    }

    override fun onPersonalTopLoaded(list: BasePageBean<PersonalPageTopBean>) {
        adapter.addAll(list.list)
        statusLayout.showContent()
        if (list.isLastPage) {
            // If the last page arrives with nothing loaded, the empty state is shown; otherwise
            // the load-more footer is marked as ended.
            if (adapter.isEmpty) statusLayout.showEmpty() else adapter.getLoadMoreView().loadMoreEnd()
        } else {
            adapter.getLoadMoreView().loadMoreComplete()
            pageIndex++
        }
    }

    override fun onLoadError(error: Throwable?, why: Any?) {
        // An error before any item has loaded shows the full error view with retry; later errors
        // only mark the footer as failed.
        if (adapter.isEmpty) statusLayout.showError() else adapter.getLoadMoreView().loadMoreFail()
    }
}
