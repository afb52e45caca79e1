/*
 * Lets the user pick videos, either from their liked-videos list or from a keyword search, and
 * hands the picked ones back through a callback when the count button is tapped. One selection
 * adapter holds both the paged liked list and the paged full-search results. The `searching` flag
 * and the two page counters decide which presenter request a load-more sends. Typing posts a
 * debounced quick search whose suggestions fill a second list, while the keyboard search action or
 * a tapped suggestion starts a full paged search. The dialog feeds its own lifecycle registry,
 * reaching RESUMED in show and DESTROYED in dismiss.
 */
package com.lanlatra.video.filmlist

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.BaseDialog
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.KeyboardUtil
import com.lanlatra.basic.util.LifeHandler
import com.lanlatra.basic.util.getScreenHeight
import com.lanlatra.basic.util.setLayoutHeight
import com.lanlatra.basic.widget.CommonSimpleTextView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.personal.page.SearchVideoAdapter
import com.lanlatra.video.personal.page.SelectedVideoAdapter
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.user.api.PersonalPageModel
import com.lanlatra.video.modules.user.mvp.PersonalPagePresenter
import com.lanlatra.video.user.api.UserPageView
import com.lanlatra.video.modules_user.R
import kotlin.math.roundToInt
import app.view.bind.ext.bindView

/**
 * 添加视频弹窗
 */
@PresenterBinding(PersonalPageModel::class)
class AddFilmListVideoDialog(context: Context) : BaseDialog(context), UserPageView, LifecycleOwner, View.OnClickListener {
    /** 每页加载数量 */
    private val pageCount = 20

    /** 添加完成回调 */
    private var onConfirmListener: ((List<LikeVideoBean>) -> Unit)? = null

    /**
     * Returned by getLifecycle; only onCreate, show and dismiss move it between states.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Created on first use; the results of its requests are handled by the UserPageView overrides
     * at the end of the class.
     */
    private val presenter: PersonalPagePresenter by lazyPresenter()

    /**
     * Read once from the User singleton on first access, then reused for every liked-list page
     * request.
     */
    private val userId: Int by lazy { User.getInstance().id }

    private val rvList by bindView<RecyclerView>(R.id.rv_list)

    /**
     * Wraps rvList and shows its loading, content, empty and error states; its status changes also
     * enable or disable the search box.
     */
    private val statusLayout: StatusLayout

    /**
     * Shared by the liked list and the full-search results; selectedIds drives the count label and
     * selectedVideos is what the confirm callback receives.
     */
    private val adapter: SelectedVideoAdapter

    /**
     * Tracks the selection size shown in tvCount, taken from selectedIds after each select change
     * or from selectedVideos after setSelectedVideos.
     */
    private var selectedCount = 0

    private val tvCount by bindView<CommonSimpleTextView>(R.id.tv_count)

    private val ivClose by bindView<ImageView>(R.id.iv_close_dialog)

    private val etSearch by bindView<EditText>(R.id.et_search)

    private val tvCancelSearch by bindView<TextView>(R.id.tv_cancel_search)

    private val llFollowContainer by bindView<LinearLayout>(R.id.ll_follow_container)

    private val llSearchContainer by bindView<LinearLayout>(R.id.ll_search_container)

    private val tvFollowTitle by bindView<TextView>(R.id.tv_follow_title)

    private val rvSearch by bindView<RecyclerView>(R.id.rv_search)

    private val searchAdapter: SearchVideoAdapter

    /**
     * Next liked-list page to request; starts at 1, grows only when a page that is not the last
     * arrives, and resets to 1 when search is cancelled.
     */
    private var followPage = 1

    /**
     * True while full-search results fill the adapter, so load-more fetches search pages instead
     * of liked pages.
     */
    private var searching = false

    /**
     * Keyword of the latest full search, reused by load-more so later pages match the first page
     * even if the box text has changed.
     */
    private var lastKeyword: String? = null

    /**
     * Single debounce runnable, created on first use and reposted for every later keystroke.
     */
    private var delayedSearchTask: Runnable? = null

    /**
     * Next full-search page; set to 1 by performSearch and cancel, and incremented in
     * onVideosLoaded after a page that is not the last.
     */
    private var searchPage = 1

    /**
     * When there is no task yet, the elvis branch creates one; otherwise the pending post is
     * cancelled. Either way it is then posted again, so typing "a" then "b" quickly sends one
     * quick search 200 ms after the "b".
     */
    private fun delaySearch() {
        delayedSearchTask?.apply { this@AddFilmListVideoDialog.cancelTask(this) } ?: run {
            delayedSearchTask = Runnable {
                doSearch()
            }
        }
        postDelayedTask(delayedSearchTask!!, 200)
    }

    /**
     * Reads the box when the task runs, not when it was queued, and asks for at most 10
     * suggestions.
     */
    private fun doSearch() {
        val keyword = etSearch.text.toString().trim()
        presenter.quickSearch(keyword, 10)
    }

    init {
        val attributes = window!!.attributes
        window!!.attributes = attributes
        setContentView(R.layout.dialog_add_film_list_video)
        val container = findViewById<View>(R.id.ll_container)
        // Limits the panel to 75% of the screen height, e.g. a 2000 px screen gives 1500 px.
        container.setLayoutHeight((context.getScreenHeight() * 0.75f).roundToInt())
        llFollowContainer.visibility = View.VISIBLE
        llSearchContainer.visibility = View.GONE
        // Must be built before showLoading and the status listener below use it.
        statusLayout = StatusLayout.createDefaultStatusLayout(rvList)
        adapter = SelectedVideoAdapter()
        searchAdapter = SearchVideoAdapter()
        // Select mode makes tapping a row toggle its selection and fire the select-changed
        // listener.
        adapter.setSelectMode(true)
        rvList.adapter = adapter
        rvSearch.adapter = searchAdapter
        statusLayout.showLoading()
        statusLayout.setRetryOnClickListener {
            onRetryClick(it)
        }
        // In search mode with no lastKeyword yet, nothing is requested.
        adapter.setOnLoadMoreListener {
            if (!searching) {
                loadFollowList()
            } else {
                lastKeyword?.apply {
                    doSearchRequest(this)
                }
            }
        }
        // The first liked page is requested here, at construction, before the dialog is shown.
        loadFollowList()
        initListeners()
        initSearchListeners()
    }

    /**
     * Property initializers run in declaration order, so this handler does not exist while the
     * init block above runs; it backs postDelayedTask and cancelTask.
     */
    private val lifeHandler = LifeHandler(this)

    /** 初始化搜索监听 */
    private fun initSearchListeners() {
        // setText also fires the text watcher, so a tapped suggestion queues a quick search as
        // well as the full search.
        searchAdapter.setSearchKeywordListener(object : SearchVideoAdapter.SearchKeywordListener {
            override fun onKeywordClick(name: String) {
                etSearch.setText(name)
                performSearch()
            }
        })
        // Focus switches to the search panel and empties the liked list; this is skipped while
        // searching so refocusing keeps the results.
        etSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !searching) {
                tvCancelSearch.visibility = View.VISIBLE
                llFollowContainer.visibility = View.GONE
                llSearchContainer.visibility = View.VISIBLE
                adapter.clear()
            }
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty box, such as after cancel clears it, queues nothing; otherwise old
                // suggestions are dropped before the new quick search.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchAdapter.clear()
                    delaySearch()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Only the keyboard search action is consumed; other actions return false and keep their
        // default handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searching = true
                performSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * Resets the adapter, footer and page to 1 for a fresh query. A blank keyword only shows
     * content and leaves searching unchanged.
     */
    private fun performSearch() {
        val keyword = etSearch.text.toString().trim()
        if (keyword.isNotEmpty()) {
            statusLayout.showLoading()
            searching = true
            adapter.loadMoreView.reset()
            adapter.clear()
            searchPage = 1
            lastKeyword = keyword
            doSearchRequest(keyword)
        } else {
            statusLayout.showContent()
        }
    }

    /**
     * Hides the keyboard from the focused view on every request, including load-more pages, then
     * asks for searchPage with pageCount items.
     */
    private fun doSearchRequest(keyword: String) {
        window!!.currentFocus?.let {
            KeyboardUtil.hideSoftInput(it)
        }
        presenter.searchVideos(searchPage, -1, keyword, pageCount)
    }

    /**
     * Retry always reloads the liked list, even in search mode.
     */
    private fun onRetryClick(view: View) {
        loadFollowList()
    }

    /**
     * Returns whatever the lifecycle handler reports for posting.
     */
    fun postDelayedTask(runnable: Runnable, delayMillis: Long): Boolean {
        return lifeHandler.postActionDelayed(runnable, delayMillis)
    }

    fun cancelTask(runnable: Runnable): Boolean {
        return lifeHandler.removeAction(runnable)
    }

    /**
     * 设置完成回调
     */
    fun setOnConfirmListener(listener: ((List<LikeVideoBean>) -> Unit)?) {
        onConfirmListener = listener
    }

    /**
     * 设置原本就已经选择的视频
     */
    fun setSelectedVideos(list: List<LikeVideoBean>) {
        // An empty list is ignored and the current selection kept; otherwise the selection is
        // replaced, e.g. videos with ids 5 and 9 give selectedIds {5, 9} and a count of 2.
        list.apply {
            if (isNotEmpty()) {
                adapter.selectedIds.clear()
                adapter.selectedVideos.clear()
                forEach {
                    adapter.selectedIds.add(it.id)
                }
                adapter.selectedVideos.addAll(list)
                adapter.notifyDataSetChanged()
                this@AddFilmListVideoDialog.selectedCount = adapter.selectedVideos.size
                tvCount.text = context.getString(R.string.film_list_add_video_count, selectedCount)
            }
        }
    }

    private fun initListeners() {
        ivClose.setOnClickListener(this)
        tvCount.setOnClickListener(this)
        tvCancelSearch.setOnClickListener(this)
        // Input is locked while loading or on error and unlocked on content; other statuses, such
        // as empty, leave it as it was.
        statusLayout.setOnStatusChangedListener { status ->
            when (status) {
                StatusLayout.STATUS_LOADING, StatusLayout.STATUS_ERROR -> etSearch.isEnabled = false
                StatusLayout.STATUS_CONTENT -> etSearch.isEnabled = true
            }
        }
        adapter.setOnSelectChangedListener {
            selectedCount = adapter.selectedIds.size
            tvCount.text = context.getString(R.string.film_list_add_video_count, selectedCount)
        }
    }

    private fun loadFollowList() {
        presenter.loadLikeVideos(userId, followPage, pageCount)
    }

    /**
     * With no rows yet, the full error page with its retry is shown; otherwise only the load-more
     * footer shows failure.
     */
    override fun onError(throwable: Throwable?, extra: Any?) {
        if (adapter.isEmpty()) {
            statusLayout.showError()
        } else {
            adapter.loadMoreView.loadMoreFail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun show() {
        // Lifecycle moves to RESUMED before the window is shown, and to DESTROYED in dismiss()
        // before the window goes away.
        // On the first show, create() runs onCreate (ON_CREATE) first, so the states only rise.
        create()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        super.show()
    }

    /**
     * Lifecycle events go out in reverse order of show before the window is removed.
     */
    override fun dismiss() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.dismiss()
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_close_dialog -> {
                searching = false
                if (isShowing) {
                    dismiss()
                }
            }
            // The callback fires only when something is selected, but the dialog closes either
            // way.
            R.id.tv_count -> {
                searching = false
                if (adapter.selectedIds.size != 0) {
                    onConfirmListener?.invoke(adapter.selectedVideos)
                }
                dismiss()
            }
            // Returns to liked mode: clears search state and the box, swaps the panels back and
            // reloads the liked list from page 1.
            R.id.tv_cancel_search -> {
                searching = false
                adapter.clear()
                adapter.loadMoreView.reset()
                etSearch.text.clear()
                etSearch.clearFocus()
                tvCancelSearch.visibility = View.GONE
                llFollowContainer.visibility = View.VISIBLE
                llSearchContainer.visibility = View.GONE
                KeyboardUtil.hideSoftInput(etSearch)
                followPage = 1
                loadFollowList()
                searchPage = 1
            }
        }
    }

    override fun onResult(result: Any?) {
        TODO("Not yet implemented")
    }

    override fun onResponse(response: Any?) {
        TODO("Not yet implemented")
    }

    override fun onComplete(data: Any?) {
        TODO("Not yet implemented")
    }

    /**
     * Full-search pages are added to rvList, so the liked container is shown and its title hidden.
     * A last page with no rows shows the empty state, and any other page advances searchPage.
     */
    override fun onVideosLoaded(success: Boolean, searchListBean: BasePageBean<LikeVideoBean>) {
        if (success) {
            llFollowContainer.visibility = View.VISIBLE
            llSearchContainer.visibility = View.GONE
            tvFollowTitle.visibility = View.GONE
            adapter.addAll(searchListBean.list)
            statusLayout.showContent()
            searchListBean.apply {
                if (isLastPage()) {
                    if (adapter.isEmpty()) {
                        statusLayout.showEmpty()
                    } else {
                        adapter.loadMoreView.loadMoreEnd()
                    }
                } else {
                    adapter.loadMoreView.loadMoreComplete()
                    searchPage++
                }
            }
        } else {
            // On failure, the footer shows the error only if earlier rows exist.
            statusLayout.showContent()
            if (!adapter.isEmpty()) {
                adapter.loadMoreView.loadMoreFail()
            }
        }
    }

    /**
     * Example: a non-last page of 20 items moves followPage from 1 to 2; a last page marks the
     * footer as ended, or shows the empty state if there are no rows.
     */
    override fun onLikeListLoaded(list: BasePageBean<LikeVideoBean>) {
        adapter.addAll(list.list)
        statusLayout.showContent()
        tvFollowTitle.visibility = View.VISIBLE
        list.apply {
            if (isLastPage()) {
                if (adapter.isEmpty()) {
                    statusLayout.showEmpty()
                    tvFollowTitle.visibility = View.VISIBLE
                } else {
                    adapter.loadMoreView.loadMoreEnd()
                }
            } else {
                adapter.loadMoreView.loadMoreComplete()
                followPage++
            }
        }
    }

    /**
     * Replaces the whole suggestion list with the latest quick-search result.
     */
    override fun onSearchSuggestions(isRecord: Boolean, quickSearchListBean: List<LikeVideoBean>) {
        searchAdapter.setItems(quickSearchListBean)
    }
}
