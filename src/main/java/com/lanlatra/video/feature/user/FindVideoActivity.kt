/*
 * Screen that shows a request count from the server, submits a new request by name and remark, and
 * lists watch history and likes in two paged lists with a delete action on each row. All requests
 * go through RecordPresenter, and results come back through the RecordView overrides here. Each
 * list keeps the last page it has shown; load-more asks for the next page, and showPage decides
 * whether a response replaces or extends the list. A deleted row leaves the list only after the
 * server reports success.
 */
package com.lanlatra.video.feature.user

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.showToast
import com.lanlatra.bean2.VideoHistoryDetail
import com.lanlatra.bean2.VideoLikeDetail
import com.lanlatra.video.common.R
import com.lanlatra.video.feature.user.mvp.RecordPresenter
import com.lanlatra.video.feature.user.mvp.RecordView
import com.lanlatra.video.task.TaskRowAdapter

/**
 * 求片页：求片人数、提交求片，以及分页的观看历史与喜欢（可删除）。
 */
@Route(path = "/common/find_video")
@PresenterBinding(RecordPresenter::class)
class FindVideoActivity : BaseActivity(R.layout.activity_find_video), RecordView {

    private val presenter: RecordPresenter by lazyPresenter()
    private val tvCount by bindView<TextView>(R.id.tv_count)
    private val etName by bindView<EditText>(R.id.et_name)
    private val etRemark by bindView<EditText>(R.id.et_remark)
    private val tvSubmit by bindView<TextView>(R.id.tv_submit)
    private val rvHistory by bindView<RecyclerView>(R.id.rv_history)
    private val rvLikes by bindView<RecyclerView>(R.id.rv_likes)

    /**
     * The first lambda turns an item into a row showing only vodName; the second sends a single-id
     * delete, and the row is removed later in onHistoryDeleted.
     */
    private val historyAdapter = TaskRowAdapter<VideoHistoryDetail>({ row(it.vodName) }) { presenter.deleteHistory(listOf(it.id)) }
    private val likeAdapter = TaskRowAdapter<VideoLikeDetail>({ row(it.vodName) }) { presenter.deleteLikes(listOf(it.id)) }
    /**
     * Last page shown for each list; starts at 1 because onInitContent loads page 1 of both.
     */
    private var historyPage = 1
    private var likePage = 1

    override fun onInitContent(savedInstanceState: Bundle?) {
        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = historyAdapter
        rvLikes.layoutManager = LinearLayoutManager(this)
        rvLikes.adapter = likeAdapter
        // Load-more asks for the page after the last one shown, e.g. after pages 1 and 2 it
        // requests 3.
        historyAdapter.setOnLoadMoreListener { presenter.loadHistory(historyPage + 1, PAGE_SIZE) }
        likeAdapter.setOnLoadMoreListener { presenter.loadLikes(likePage + 1, PAGE_SIZE) }
        tvSubmit.setOnClickListener {
            // Only the name is required; the trimmed remark may be empty.
            val name = etName.text.toString().trim()
            if (name.isEmpty()) {
                showToast(R.string.find_video_name_empty)
            } else {
                presenter.addFindBook(name, etRemark.text.toString().trim())
            }
        }
        // These three loads are independent, and each result arrives through its own callback
        // below.
        presenter.loadCount()
        presenter.loadHistory(1, PAGE_SIZE)
        presenter.loadLikes(1, PAGE_SIZE)
    }

    /**
     * Every row uses the same delete label and empty second text; only the name varies.
     */
    private fun row(name: String?) = TaskRowAdapter.Row(name, "", getString(R.string.record_delete), true)

    override fun showCount(count: Int) {
        tvCount.text = getString(R.string.find_video_count, count)
    }

    override fun onBookAdded() {
        etName.setText("")
        etRemark.setText("")
        // Clears the form and fetches the count again so it includes the request just added.
        presenter.loadCount()
    }

    override fun showHistory(videoHistoryList: BasePageBean<VideoHistoryDetail>) {
        historyPage = showPage(historyAdapter, videoHistoryList, historyPage)
    }

    override fun showLikes(videoLikeList: BasePageBean<VideoLikeDetail>) {
        likePage = showPage(likeAdapter, videoLikeList, likePage)
    }

    /** 第一页替换列表，之后的页追加；返回已加载到的页码 */
    private fun <T> showPage(adapter: TaskRowAdapter<T>, page: BasePageBean<T>, loaded: Int): Int {
        // An empty adapter marks the response as page 1 and replaces the list; if every row has
        // been deleted, the next page to arrive is also treated as first and the counter resets to
        // 1.
        val first = adapter.isEmpty
        if (first) adapter.setItems(page.list) else adapter.addAll(page.list)
        // hasMore decides whether the footer can trigger another load or shows that the list has
        // ended.
        if (page.hasMore()) adapter.loadMoreView.loadMoreComplete() else adapter.loadMoreView.loadMoreEnd()
        // For example, with loaded 2 an appended page returns 3, while a first page returns 1
        // whatever loaded was.
        return if (first) 1 else loaded + 1
    }

    override fun onHistoryDeleted(ids: List<Int>, success: Boolean) {
        // filter builds a separate list before any removal, so removing does not disturb the
        // iteration; rows are matched by every id sent, and nothing changes on failure.
        if (success) historyAdapter.items.filter { it.id in ids }.forEach { historyAdapter.removeItem(it) }
    }

    override fun onLikesDeleted(ids: List<Int>, success: Boolean) {
        if (success) likeAdapter.items.filter { it.id in ids }.forEach { likeAdapter.removeItem(it) }
    }

    /**
     * Errors surface only as a toast; the lists and page counters stay as they were.
     */
    override fun onLoadError(error: Throwable?, why: Any?) {
        showToast(getErrorMessage(error))
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
