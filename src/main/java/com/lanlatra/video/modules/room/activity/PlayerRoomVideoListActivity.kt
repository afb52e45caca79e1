/*
 * Shows a paged list of a film room's videos, with pull-to-refresh, load-more, typed quick
 * suggestions and a full keyword search that replaces the list contents. Requests go to the
 * presenter, and results come back through the view callbacks: onRoomVideosLoaded for the normal
 * list, onSearchVideos for suggestions and showSearchResult for search pages. Shared flags decide
 * how each result is applied: loadTo1 makes the next normal result replace the list, and isSearch
 * sends load-more to the search request. cachedList keeps the normal list so cancel can restore
 * it. pageNo and searchPageNo track the next page for each mode separately.
 */
package com.lanlatra.video.modules.room.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.view.bind.ext.bindView
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.KeyboardUtil
import com.lanlatra.basic.widget.BaseRecyclerView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.chatroom.VideoChatRoomPresenter
import com.lanlatra.video.chatroom.VideoChatRoomView
import com.lanlatra.video.chatroom.VideoDetailPresenter
import com.lanlatra.video.chatroom.RoomService
import com.lanlatra.video.player.chat.QuickSearchAdapter
import com.lanlatra.video.player.chat.RoomVideoAdapter
import com.lanlatra.video.modules.room.bean.PlayerRoomHallBean
import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean
import com.lanlatra.video.modules_player.R
import com.lanlatra.widget_lib.RefreshLayoutHelper

/**
 * desc   :  影片房-视频列表页
 */
@Route(path = "/player/room_video_list")
@PresenterBinding(VideoChatRoomPresenter::class, VideoDetailPresenter::class)
class PlayerRoomVideoListActivity : BaseActivity(R.layout.activity_player_room_video_list),
        VideoChatRoomView, View.OnClickListener {

    /**
     * A single debounce task reused by postSearch; it is created on the first keystroke and kept
     * so later keystrokes can remove it from the queue.
     */
    private var searchRunnable: Runnable? = null

    /**
     * Snapshot of the normal list, taken when search mode starts; refresh sets it to null so
     * cancel cannot restore a list that refresh has replaced.
     */
    private var cachedList: List<PlayerRoomVideoBean>? = null
    /**
     * When true, the next normal load asks for page 1 and its result replaces the adapter items
     * instead of being appended.
     */
    private var loadTo1 = false
    /**
     * Next search page to request; it goes back to 1 on each new search and on reset, and rises
     * after every search page that is not the last.
     */
    private var searchPageNo = 1
    /**
     * Next normal page to request; e.g. a refresh result that is not the last page sets it to 1
     * and then raises it to 2.
     */
    private var pageNo = 1
    private var isSearch = false

    private val rvList by bindView<BaseRecyclerView>(R.id.rv_list)
    private val quickSearchRv by bindView<BaseRecyclerView>(R.id.quickSearchRv)
    private val tvCancel by bindView<TextView>(R.id.tv_cancel)
    private val srl by bindView<SwipeRefreshLayout>(R.id.srl)
    private val etSearch by bindView<EditText>(R.id.et_search)

    private val presenter by lazyPresenter<RoomService>()

    private val listAdapter = RoomVideoAdapter()
    private val searchAdapter = QuickSearchAdapter()

    private val statusLayout by lazy { StatusLayout.createDefaultStatusLayout(srl) }

    /**
     * Asks for page 1 while a refresh is pending, otherwise for pageNo, so load-more and retry
     * fetch the pages in order.
     */
    override fun attachPresenter() = presenter.loadRoomVideos(if (loadTo1) 1 else pageNo)

    override fun detachPresenter() {
        bindBackPressView(R.id.ib_back)
        statusLayout.setRetryOnClickListener(::onRetryClick)

        RefreshLayoutHelper.setOnRefreshListener(srl) { loadTo1() }

        // Load-more goes through attachPresenter, so it follows the same page rules as the first
        // load.
        // In search mode it asks for the next search result page instead.
        listAdapter.setOnLoadMoreListener {
            if (isSearch) requestSearch(etSearch.text.toString().trim()) else attachPresenter()
        }
        rvList.adapter = listAdapter
        quickSearchRv.adapter = searchAdapter

        searchAdapter.setOnItemClickListener(object : QuickSearchAdapter.OnSearchItemClickListener {
            override fun onItemClick(content: String) {
                etSearch.clearFocus()
                etSearch.setText(content)
                search()
            }
        })

        // Cancel appears when the box gains focus; only cancel or resetState hides it again.
        etSearch.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tvCancel.visibility = View.VISIBLE
            }
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only non-empty text typed while the box has focus asks for suggestions, so
                // picking a suggestion (clearFocus before setText) sends no suggestion request.
                if (!TextUtils.isEmpty(s.toString()) && etSearch.hasFocus()) {
                    // Old suggestions are cleared at once; the new ones arrive through
                    // onSearchVideos after the debounce delay.
                    searchAdapter.clear()
                    postSearch()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The keyboard search action runs the full search and consumes the event; returning false
        // for other actions leaves them to the default handling.
        etSearch.setOnEditorActionListener { _, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }
        tvCancel.setOnClickListener(this)
        etSearch.setOnClickListener(this)
    }

    /**
     * Retry repeats the same request as the first load and follows the same page rule.
     */
    private fun onRetryClick(view: View) {
        attachPresenter()
    }

    override fun onRoomVideosLoaded(list: BasePageBean<PlayerRoomVideoBean>) {
        // Refresh path: clear the flag, reset the load-more footer and replace the items; pageNo
        // is set to 1 here and raised below if more pages exist.
        if (loadTo1) {
            listAdapter.getLoadMoreView().reset()
            loadTo1 = false
            pageNo = 1
            listAdapter.setItems(list.list)
        } else {
            listAdapter.addAll(list.list)
        }

        statusLayout.showContent()

        // A last page with no items shows the empty state, while a last page after earlier items
        // only ends load-more; otherwise the next page number is kept for the following load.
        if (list.isLastPage) {
            if (listAdapter.isEmpty()) {
                statusLayout.showEmpty()
            } else {
                listAdapter.getLoadMoreView().loadMoreEnd()
            }
        } else {
            listAdapter.getLoadMoreView().loadMoreComplete()
            ++pageNo
        }
        srl.isRefreshing = false
    }

    /**
     * With no items the whole screen shows the error view with retry; with items only the footer
     * shows the failure, so the loaded rows stay visible.
     */
    override fun onLoadError(e: Throwable?, what: Any?) {
        srl.isRefreshing = false
        if (listAdapter.isEmpty()) {
            statusLayout.showError()
        } else {
            listAdapter.getLoadMoreView().loadMoreFail()
        }
    }

    /**
     * Search pages are appended because search() has already cleared the list before asking for
     * page 1; the suggestion list is hidden whatever the outcome.
     */
    override fun showSearchResult(success: Boolean, searchListBean: BasePageBean<PlayerRoomVideoBean>) {
        quickSearchRv.visibility = View.GONE
        if (success) {
            listAdapter.addAll(searchListBean.list)
            statusLayout.showContent()
            if (searchListBean.isLastPage) {

                if (listAdapter.isEmpty()) {
                    statusLayout.showEmpty()
                } else {
                    listAdapter.getLoadMoreView().loadMoreEnd()
                }
            } else {
                listAdapter.getLoadMoreView().loadMoreComplete()
                ++searchPageNo
            }
            return
        } else {
            // On failure the content view is shown, which ends the loading state that search()
            // set; the footer shows a failure only when rows are present.
            statusLayout.showContent()
            if (!listAdapter.isEmpty()) {
                listAdapter.getLoadMoreView().loadMoreFail()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.et_search -> etSearch.requestFocus()

            // Cancel during a search resets it and puts back the list saved in cachedList, if any;
            // pageNo is left as it was, so load-more continues from the page reached before the
            // search. Outside search mode, cancel only closes the search box and its suggestions.
            R.id.tv_cancel -> {
                if (isSearch) {
                    resetState()
                    cachedList?.let {
                        if (it.isNotEmpty()) {
                            listAdapter.setItems(it)
                        }
                    }
                } else {
                    tvCancel.visibility = View.GONE
                    quickSearchRv.visibility = View.GONE
                    etSearch.setText(null)
                    etSearch.clearFocus()
                }
            }
        }
    }

    override fun onRoomHallLoaded(bean: BasePageBean<PlayerRoomHallBean>) {
        super.onRoomHallLoaded(bean)
    }

    override fun onRongCloudToken(success: Boolean, bean: RongCloudBean?) {
        super.onRongCloudToken(success, bean)
    }

    override fun onRoomIdLoaded(roomId: String) {
        super.onRoomIdLoaded(roomId)
    }

    override fun onInviteResult(success: Boolean, bean: InviteVideoChatRoomBean?) {
        super.onInviteResult(success, bean)
    }

    override fun onEnterRoomError(code: Int, msg: String) {
        super.onEnterRoomError(code, msg)
    }

    override fun onInviteError(code: Int, msg: String) {
        super.onInviteError(code, msg)
    }

    /**
     * Results of the debounced suggestion request; a failure hides the suggestion list instead of
     * showing an error.
     */
    override fun onSearchVideos(isSuccess: Boolean, quickSearchListBean: List<PlayerRoomVideoBean>) {
        if (isSuccess) {
            quickSearchRv.visibility = View.VISIBLE
            searchAdapter.setItems(quickSearchListBean)
        } else {
            quickSearchRv.visibility = View.GONE
        }
    }

    override fun onEnterRoomResult(success: Boolean, bean: VideoChatRoomBean?) {
        super.onEnterRoomResult(success, bean)
    }

    override fun onRoomStatusChanged(roomId: String, status: Int, msg: String, enter: Boolean) {
        super.onRoomStatusChanged(roomId, status, msg, enter)
    }

    /**
     * Pull-to-refresh: the spinner stops at once, resetState clears the list and leaves search
     * mode, and cachedList is dropped because it holds the old list.
     */
    private fun loadTo1() {
        loadTo1 = true
        pageNo = 1
        srl.isRefreshing = false
        resetState()
        cachedList = null
        attachPresenter()
    }

    /**
     * 恢复状态
     */
    private fun resetState() {
        // Shared by refresh and cancel: empties the box and both lists and returns to normal mode
        // with searchPageNo at 1. The text set here is empty, so the watcher posts no suggestion
        // request.
        tvCancel.visibility = View.GONE
        quickSearchRv.visibility = View.GONE
        etSearch.setText("")
        etSearch.clearFocus()
        searchAdapter.clear()

        listAdapter.clear()
        listAdapter.getLoadMoreView().reset()

        isSearch = false
        searchPageNo = 1
    }


    /**
     * Starts a new search from page 1 with the trimmed text; empty text leaves the current list
     * and mode as they are and only shows the content view.
     */
    fun search() {
        etSearch.clearFocus()
        quickSearchRv.visibility = View.GONE
        val keywords = etSearch.text.toString().trim()

        if (keywords.isNotEmpty()) {
            statusLayout.showLoading()
            // The normal list is saved only on the first search, so a second search in a row does
            // not overwrite it with the first search's results.
            if (!isSearch) {
                cachedList = listAdapter.getItems().toList()
            }
            isSearch = true
            etSearch.setSelection(keywords.length)
            listAdapter.getLoadMoreView().reset()
            listAdapter.clear()
            searchPageNo = 1
            requestSearch(keywords)
        } else {
            statusLayout.showContent()
        }
    }

    /**
     * 请求搜索
     */
    private fun requestSearch(keywords: String) {
        // Hides the keyboard of whichever view has focus, if any, before every search page
        // request, load-more pages included.
        window.currentFocus?.let { KeyboardUtil.hideSoftInput(it) }
        // Uses searchPageNo, so a load-more call in search mode asks for the page after the last
        // one shown.
        presenter.searchRoomVideos(searchPageNo, 0, keywords, 20)
    }


    /**
     * Debounces suggestions: each keystroke removes the pending task and posts it again, so a
     * request is sent only once the text has stayed unchanged for 200 ms. E.g. three letters typed
     * 100 ms apart send one request, 200 ms after the last letter.
     */
    private fun postSearch() {
        var runnable = searchRunnable
        if (runnable == null) {
            runnable = Runnable {
                searchCache()
            }
            searchRunnable = runnable
        } else {
            removeCallbacks(runnable)
        }
        postDelayed(runnable, 200L)
    }


    /**
     * 搜索视频
     */
    private fun searchCache() {
        // Reads the text when the task runs, not when it was posted, so the request always uses
        // the latest text.
        val keywords = etSearch.text.toString()
        presenter.loadVideoList(keywords.trim(), 10)
    }
}
