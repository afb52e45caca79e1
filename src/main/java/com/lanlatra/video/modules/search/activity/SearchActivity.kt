/*
 * Drives the search screen: an idle panel with stored history, a random set of recommendations and
 * new-video rankings, a debounced suggestion list while typing, and a tabbed result pager once a
 * keyword is submitted. Setup in detachPresenter shows a loading state and asks the presenter for
 * class types, recommendations and a video count. The presenter answers through the SearchView
 * callbacks (the show* methods and onLoadError). Class types arrive once and feed both the result
 * tabs, headed by an added 全部 entry, and the new-video ranking, headed by 热搜. Every search path
 * ends in performSearch, which swaps the idle panel for the pager and may add the keyword to a
 * history list capped at ten entries.
 */
package com.lanlatra.video.modules.search.activity

import android.content.Context
import android.graphics.Paint
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.fxlcy.skin2.SkinManager
import cn.fxlcy.skin2.applySkin

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.adapter.BaseFragmentPagerAdapter
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.KeyboardUtil
import com.lanlatra.basic.util.ListUtil
import core.store.Prefs
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.dpToPxF
import com.lanlatra.basic.util.bind
import com.lanlatra.basic.util.getColorCompat
import com.lanlatra.basic.util.spToPx
import com.lanlatra.basic.widget.BaseRecyclerView
import com.lanlatra.basic.widget.IndicatorTitleView
import com.lanlatra.basic.widget.SimpleTextView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.bean2.ClassType
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.video.search.adapter.NewVideoRankAdapter
import com.lanlatra.video.search.adapter.RankAdapter
import com.lanlatra.video.search.adapter.SearchAdapter
import com.lanlatra.video.modules.search.bean.NewVideoBean
import com.lanlatra.video.modules.search.bean.SearchBean
import com.lanlatra.video.modules.search.bean.SearchHistory
import com.lanlatra.video.search.fragment.SearchFragment
import com.lanlatra.video.search.mvp.SearchPresenter
import com.lanlatra.video.search.mvp.SearchPresenterImpl
import com.lanlatra.video.search.mvp.SearchView
import com.lanlatra.video.modules_search.R
import com.tencent.mmkv.MMKV

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import java.util.Collections

/**
 * desc   : 搜索结果页
 */

@Route(path = "/search/search")
@PresenterBinding(SearchPresenterImpl::class)
class SearchActivity : BaseActivity(R.layout.activity_search), SearchView, NewVideoRankAdapter.OnVodNameClickListener, View.OnClickListener {
    /**
     * Created in detachPresenter around searchLayout, so it must not be touched before that method
     * runs; its status also enables or disables the search box through onStatusChanged.
     */
    private lateinit var statusLayout: StatusLayout

    private val nestedScrollLayout: NestedScrollView by lazy { findViewById(R.id.nsl_layout) }

    /**
     * Set once the user taps "more history"; after that updateHistoryView shows the whole list
     * instead of the first six entries.
     */
    private var historyExpanded = false
    /**
     * Cache of stored history: null until getSearchHistoryList first reads storage, and the
     * immutable empty list right after history is cleared.
     */
    private var searchHistoryList: MutableList<SearchHistory>? = null
    /**
     * Full recommendation list from the presenter, kept so "change" can draw a new random six
     * without another request.
     */
    private var recommendList: List<SearchRecommend>? = null

    private val searchLayout: LinearLayout by lazy { findViewById(R.id.ll_search) }
    private val quickSearchRecycler: RecyclerView by lazy { findViewById<RecyclerView>(R.id.quickSearchRv) }
    private val searchEditText: EditText by lazy { findViewById(R.id.et_search) }
    private val searchResultLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.lly) }

    private var quickSearchAdapter = SearchAdapter()
    private val viewPager: ViewPager by lazy { findViewById(R.id.viewpager) }
    private val magicIndicator: MagicIndicator by lazy { findViewById(R.id.indicator) }
    private val findVideoCountView: SimpleTextView by lazy { findViewById(R.id.tv_find_video_count) }
    private val presenter: SearchPresenter by lazyPresenter()
        private val historyRecycler:BaseRecyclerView by lazy {
        findViewById(R.id.rv_search_history)
        }
    private val moreHistoryView:TextView by lazy {
        findViewById(R.id.tv_more_search_history)
    }
    private val historyLayout: View by lazy {
        findViewById(R.id.rl_history)
    }
    private val recommendRecycler:BaseRecyclerView by lazy {
        findViewById(R.id.rv_search_recommend)
    }
    private val changeRecommendView: View by lazy {
        findViewById(R.id.ll_change)
    }

    private val recommendLayout:View by lazy {
        findViewById(R.id.rl_recommmend)
    }

    private val newListRecycler: BaseRecyclerView by lazy {
        findViewById(R.id.rv_search_new_list)
    }
    /**
     * Passed unchanged to presenter.loadNewVideos as the type of the new-video ranking.
     */
    private val newVideoType: Int = 1
    /**
     * Intent extra used as the search box hint; performSearch falls back to the hint when the box
     * is empty, so this keyword can be searched without typing.
     */
    private val recommendVideoId: String? by lazy {
        intent.getStringExtra("index_home_search_recommend_video")
    }
    private val historyAdapter = SearchHistoryAdapter()
    private val recommendAdapter = SearchRecommendAdapter()

    /**
     * One debounce task, created on first use and re-posted on every later edit.
     */
    private var searchRunnable: Runnable? = null
    /**
     * Guards initIndicator so the tab navigator is built only on the first class-type response,
     * even when class types are reloaded later.
     */
    private var indicatorInitialized = false


    // 搜索结果分类，首项为“全部”
    private var classTypes: List<ClassType>? = null
    // 新片分类，首项为“热搜”
    private var searchClassTypes: List<ClassType>? = null
    /**
     * Screen setup after the base call: builds the loading overlay, requests class types,
     * recommendations and the video count, and wires the input, history, recommendation and
     * ranking lists; the box stays disabled until showClassTypes switches the layout to content.
     */
    override fun detachPresenter() {
        super.detachPresenter()
        searchEditText.hint = recommendVideoId
        statusLayout = StatusLayout.createDefaultStatusLayout(searchLayout)
        statusLayout.showLoading()
        statusLayout.setRetryOnClickListener { onRetryClick(this, it) }
        statusLayout.setOnStatusChangedListener { onStatusChanged(this, it) }
        // Answered by showClassTypes on success or onLoadError on failure; either one clears the
        // loading state.
        presenter.loadClassTypes()

        bindBackPressView(R.id.ib_back)
        quickSearchRecycler.adapter = this.quickSearchAdapter
        quickSearchAdapter.setOnItemClickListener(object : SearchAdapter.OnSearchItemClickListener{
            override fun onItemClick(name: String) {
                searchEditText.setText(name)
                performSearch(true)
            }
        })
        initSearchInput()
        initRecommend()
        // newVideoAdapter is initialised at construction like the other fields, so it already
        // exists here even though it is declared below this method.
        newListRecycler.adapter = this.newVideoAdapter
            loadRecommendList()
        presenter.loadVideoCount()
        setOnClickListenerById(R.id.iv_delete) { onClearHistoryClick(this, it) }
        setOnClickListenerById(R.id.ll_search_tips, this)
    }
    /**
     * Receives this activity as its OnVodNameClickListener, so a tap on a title in the ranking
     * lands in onVodNameClick.
     */
    private val newVideoAdapter = RankAdapter(this)

    /**
     * Retry from the error state repeats both requests that can fail during setup.
     */
    private fun onRetryClick(activity: SearchActivity, view: View) {
        activity.presenter.loadClassTypes()
        activity.presenter.loadRecommend()
    }

    /**
     * Input is only allowed in the content state, so no search can run before class types exist or
     * while the error view is shown.
     */
    private fun onStatusChanged(activity: SearchActivity, status: Int) {
        val searchEditText = activity.searchEditText
        when (status) {
            StatusLayout.STATUS_CONTENT -> {
                searchEditText.isEnabled = true
            }
            StatusLayout.STATUS_LOADING, StatusLayout.STATUS_ERROR -> {
                searchEditText.isEnabled = false
            }
        }
    }

    private fun initRecommend(){
        this.recommendRecycler.adapter = recommendAdapter

        changeRecommendView.setOnClickListener {
            onRecommendMoreClick(this, it)
        }

        // Recommendation taps search the tapped name and save it to history.
        recommendAdapter.setOnItemClickListener {
            searchEditText.setText(it.name)
            performSearch(true)
        }
    }

    /**
     * Shows another random six from the cached list; with no cache, or an empty one, the current
     * items stay.
     */
    private fun onRecommendMoreClick(activity:SearchActivity, view: View){
        val list = activity.recommendList?.let {
            ListUtil.randomSubList(it, 6)
        }
        if (list.isNullOrEmpty()) return
        activity.recommendAdapter.setItems(list)
    }

    /**
     * Asks for confirmation, then wipes stored history, the cache and the adapter, and hides the
     * history block.
     */
    private fun onClearHistoryClick(activity: SearchActivity, view: View) {
        val clearHistoryDialog = CommonDialog(activity)
        clearHistoryDialog.setPositiveText(activity.getString(R.string.confirm))
        clearHistoryDialog.setNegativeText(activity.getString(R.string.cancel))
        clearHistoryDialog.setHeaderText(activity.getString(R.string.warning))
        clearHistoryDialog.setTitle(R.string.clean_history_tint)
        clearHistoryDialog.setOnPositiveClickListener {
            // Same key that getSearchHistoryList reads and saveSearchHistory writes through Prefs.
            MMKV.defaultMMKV().remove("search_history_list")
            // An immutable empty list; saveSearchHistory sees it as equal to the empty list and
            // replaces it with a fresh ArrayList before adding.
            activity.searchHistoryList = Collections.emptyList()
            activity.historyAdapter.clear()
            activity.updateHistoryEmptyState()
            clearHistoryDialog.dismiss()
        }
        clearHistoryDialog.setOnNegativeClickListener {
            clearHistoryDialog.dismiss()
        }
        clearHistoryDialog.show()
    }

    /**
     * Fills the history list from storage and switches the panels as the text changes: empty text
     * shows history, recommendations and ranking, any other text shows the suggestion list.
     */
    private fun initSearchInput() {
        historyRecycler.adapter = historyAdapter
        updateHistoryView(getSearchHistoryList())
        updateHistoryEmptyState()

        moreHistoryView.setOnClickListener {
            onHistoryMoreClick(this, it)
        }

        // History taps search again without saving, so the stored order does not change.
        historyAdapter.setOnItemClickListener {
            searchEditText.setText(it.keyword)
            performSearch(false)
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs on every change, including setText from performSearch, so any edit first hides
            // the result pager and brings the idle panel back.
            override fun afterTextChanged(s: Editable?) {
                searchResultLayout.visibility = View.GONE
                nestedScrollLayout.visibility = View.VISIBLE

                if (TextUtils.isEmpty(s.toString())) {
                    quickSearchRecycler.visibility = View.GONE
                    updateHistoryEmptyState()
                    recommendLayout.visibility = View.VISIBLE
                    newListRecycler.visibility = View.VISIBLE
                } else {
                    quickSearchAdapter.clear()
                    quickSearchRecycler.visibility = View.VISIBLE
                    historyLayout.visibility = View.GONE
                    recommendLayout.visibility = View.GONE
                    newListRecycler.visibility = View.GONE
                    // Suggestions are cleared at once and refilled only after the debounce fires.
                    scheduleQuickSearch()
                }
            }
        })

        searchEditText.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(this, v, actionId, event)
        }
    }

    /**
     * The adapter already holds the first six entries from updateHistoryView, so only the entries
     * from index 6 onward are appended: with 9 stored entries, indices 6 to 8 are added and 3
     * insertions are reported at position 6.
     */
    private fun onHistoryMoreClick(activity:SearchActivity, view:View){
        activity.historyExpanded = true
        view.visibility = View.GONE
        val allHistory = activity.getSearchHistoryList()
        val size = allHistory.size
        val moreList = allHistory.subList(6, size)
        activity.historyAdapter.addAll(moreList)
        activity.historyAdapter.notifyItemRangeInserted(
            6,
            size - 6
        )
        activity.historyAdapter.notifyItemChanged(7)
    }

    /**
     * Only the keyboard's search action is consumed; any other action returns false and keeps its
     * default handling.
     */
    private fun onEditorAction(activity:SearchActivity, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.performSearch(true)
            true
        } else {
            false
        }
    }

    private fun showKeyboard(activity: SearchActivity) {
        KeyboardUtil.showSoftInput(activity.searchEditText)
    }

    private fun hideKeyboard(view: EditText) {
        KeyboardUtil.hideSoftInput(view)
    }

    /**
     * Up to six entries are always shown in full; with more than six, and history not expanded,
     * only the first six are shown together with the "more" view.
     */
    private fun updateHistoryView(history: List<SearchHistory>) {
        if (history.size > 6 && !historyExpanded) {
            moreHistoryView.visibility = View.VISIBLE
            historyAdapter.setItems(history.subList(0, 6))
        } else {
            moreHistoryView.visibility = View.GONE
            historyAdapter.setItems(history)
        }
    }

    /**
     * Resolves the keyword from the trimmed text or, when that is empty, the trimmed hint; if both
     * are empty nothing happens.
     */
    private fun performSearch(saveHistory: Boolean) {
        // 输入为空时使用提示文字作为关键词
        val keyword = searchEditText.text.toString().trim().ifEmpty {
            searchEditText.hint?.toString()?.trim().orEmpty()
        }

        if (!TextUtils.isEmpty(keyword)) {
            // Writing the trimmed text back fires the TextWatcher, which resets the panels, so the
            // visibility changes below must come after this call.
            searchEditText.setText(keyword)
            searchEditText.setSelection(keyword.length)
            quickSearchRecycler.visibility = View.GONE
            searchResultLayout.visibility = View.VISIBLE
            nestedScrollLayout.visibility = View.GONE
            showSearchResults(keyword)
            // saveHistory is false only for history taps.
            if (saveHistory) saveSearchHistory(keyword)
        }
    }

    /**
     * Hides the keyboard, then shows results in the class-type pager.
     */
    private fun showSearchResults(keyword: String) {
            hideKeyboard(searchEditText)
        // Without class types there are no tabs yet, so they are requested again and this keyword
        // is not kept; the user has to search again after they arrive.
        if (classTypes == null) {
            presenter.loadClassTypes()
        } else {
            val pagerAdapter = viewPager.adapter
            val adapter = if (pagerAdapter is ClassTypePagerAdapter) pagerAdapter else null
            // The first search creates the pager adapter with the keyword; later searches pass the
            // new keyword to the existing adapter and refresh it.
            if (adapter == null) viewPager.adapter = ClassTypePagerAdapter(supportFragmentManager).apply {
                setKeyword(keyword)
            } else {
                adapter.setKeyword(keyword)
                adapter.refresh()
            }
        }
    }

    /**
     * One result page per entry of classTypes; each page is built with that type's id and the
     * current keyword, and the 全部 entry has id -1.
     */
    inner class ClassTypePagerAdapter(fm: FragmentManager) : BaseFragmentPagerAdapter(fm) {
        private var keyword: String? = null

        fun setKeyword(keyword: String?) {
            this.keyword = keyword
        }

        override fun createFragment(position: Int): Fragment {
            val classType = classTypes!![position]
            // A null keyword is passed on as an empty string.
            return SearchFragment.FACTORY.newInstance(classType.id, keyword ?: "")
        }

        override fun getPageCount(): Int = classTypes?.size ?: 0

        override fun getPageTitle(position: Int): CharSequence {
            return classTypes!![position].name
        }
    }

    /**
     * Reads stored history once and caches it; when nothing is stored the cache stays null and an
     * immutable empty list is returned, which callers must not change.
     */
    private fun getSearchHistoryList(): MutableList<SearchHistory> {
        var list = searchHistoryList
        if (list == null) {
            list = Prefs.getList<SearchHistory>("search_history_list")?.toMutableList()
            searchHistoryList = list
        }
        return list ?: Collections.emptyList()
    }

    /**
     * Shows the count between two fixed phrases, with only the number coloured; the spans cover
     * the number's own characters, 0 to its length.
     */
    override fun showVideoCount(count: Int) {
        val text = SpannableStringBuilder("已累计帮助")
            .append(SpannableString(count.toString()).apply {
                setSpan(
                    ForegroundColorSpan(context.getColorCompat(R.color.colorAssist)),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            })
            .append("位观影者找到想看的视频")
        findVideoCountView.text = text
        findVideoCountView.visibility = View.VISIBLE
    }

    /**
     * Builds two lists from the same types, one for the result tabs and one for the new-video
     * ranking, each with an added first entry of id -1, then loads the ranking, builds the tabs
     * once and shows the content.
     */
    override fun showClassTypes(types: List<ClassType>) {
        this.classTypes = types.toMutableList().also {
            it.add(
                0,
                ClassType().apply {
                    name = "全部"
                    id = -1
                }
            )
        }
        this.searchClassTypes = (types.toMutableList()).also { list ->
            list.add(
                0,
                ClassType().apply {
                    name = "热搜"
                    id = -1
                }
            )
        }
            loadClassTypeTabs()
        initIndicator()

        statusLayout.showContent()
        // Posted so the keyboard request runs after the now enabled search box is laid out.
        searchEditText.post {
            showKeyboard(this)
        }
    }
    /**
     * Gives the ranking adapter the hot-search list and asks for new videos of every type in it;
     * does nothing without class types.
     */
    private fun loadClassTypeTabs() {
val searchClassTypes = searchClassTypes

        if(searchClassTypes.isNullOrEmpty()){
            return
        }

            this.newVideoAdapter.setClassTypes(searchClassTypes)
        if(!searchClassTypes.isNullOrEmpty()) {
            this.presenter.loadNewVideos(searchClassTypes, newVideoType)
        }
    }

    /**
     * Builds the tab strip once from classTypes and binds it to the pager; tapping a title selects
     * that page.
     */
    private fun initIndicator() {
        if (indicatorInitialized) return
        indicatorInitialized = true
        context.dpToPx(10f)
        // With seven or fewer tabs, titles share the width by weight instead of using the default
        // weight.
        val adjustScroll = classTypes!!.size <= 7

        magicIndicator.navigator = CommonNavigator(context).apply {
            adapter = object : CommonNavigatorAdapter() {
                private var lastWidth = -1f
                private var textPaint: Paint? = null

                override fun getCount(): Int = classTypes?.size ?: 0

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        setMode(LinePagerIndicator.MODE_EXACTLY)
                        setLineHeight(context.dpToPxF(2f))
                        setLineWidth(context.dpToPxF(14f))
                        setRoundRadius(context.dpToPxF(1f))
                        setColors(SkinManager.getInstance().currentSkin.getColor(1))
                    }
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return IndicatorTitleView(context).apply {
                        normalTextSize = context.spToPx(18f)
                        selectedTextSize = context.spToPx(18f)
                        selectedColor = SkinManager.getInstance().currentSkin.getColor(1)
                        normalColor = context.getColorCompat(R.color.colorDefaultText)
                        selectedBold = true
                        text = classTypes!![index].name
                        setOnClickListener {
                            viewPager.currentItem = index
                        }
                    }
                }

                // 分类较少时按标题文字宽度分配权重
                override fun getTitleWeight(context: Context, index: Int): Float {
                    // Weights come from measured title widths at 18sp; the TextPaint is created on
                    // the first call and reused afterwards.
                    if (!adjustScroll) return super.getTitleWeight(context, index)
                    val paint = textPaint ?: TextPaint().apply {
                        textSize = this@SearchActivity.spToPx(18f)
                    }.also {
                        textPaint = it
                    }
                    val text = classTypes!![index].name
                    // The first measured title sets lastWidth and keeps its own width; every later
                    // title gets halfway between its width and that first width, so a first title
                    // of 40px followed by one of 80px gives weights 40 and 60.
                    val currentWidth =
                        if (lastWidth == -1f) paint.measureText(text).also { lastWidth = it }
                        else paint.measureText(text).let {
                            it - (it - lastWidth) * 0.5f
                        }
                    return currentWidth
                }
            }
            applySkin()
        }

        // Ties the tab strip to the pager, so swiping pages and tapping titles stay in sync.
        magicIndicator.bind(viewPager)
    }
    override fun showNewVideos(list: List<BasePageBean<NewVideoBean>>) {
            newVideoAdapter.setItems(list)
    }

    /**
     * The history block is hidden whenever the adapter holds no items.
     */
    private fun updateHistoryEmptyState() {
        historyLayout.visibility = if (historyAdapter.getItems().isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Moves the keyword to the front of stored history, dropping older copies, keeping at most ten
     * entries, and writes the list back.
     */
    private fun saveSearchHistory(keyword: String) {
        var historyList = getSearchHistoryList()
        // List equality compares contents, so an empty mutable list also takes this branch; a new
        // ArrayList is used and cached because the immutable empty list cannot be changed.
        if (historyList == Collections.emptyList<SearchHistory>()) {
            historyList = ArrayList()
            searchHistoryList = historyList
        } else {
            historyList.removeAll { it.keyword == keyword }
        }
        // At ten entries the oldest is removed before the new one goes in front, so a full list of
        // 10 becomes 9 and then 10 again.
        if (historyList.size >= 10) historyList.removeAt(historyList.lastIndex)
        historyList.add(0, SearchHistory().apply { this.keyword = keyword })
        Prefs.putList("search_history_list", historyList, SearchHistory::class.java)
        updateHistoryView(historyList)
    }

    /**
     * Requests recommendations on first use; after that it draws a new random six from the cached
     * list.
     */
    private fun loadRecommendList() {
        val recommendList = recommendList
        if (recommendList.isNullOrEmpty()) {
            presenter.loadRecommend()
        } else {
            val list = ListUtil.randomSubList(recommendList, 6)
            recommendAdapter.clear()
            recommendAdapter.addAll(list)
        }
    }

    /**
     * Debounces suggestions: each edit cancels the pending task and posts it again 200 ms later,
     * so only the last edit in a burst sends a request.
     */
    private fun scheduleQuickSearch() {
        var runnable = searchRunnable
        if (runnable == null) {
            runnable = Runnable {
                // The text is read when the task runs, not when it is posted, and at most 10
                // suggestions are asked for.
                presenter.searchQuick(searchEditText.text.toString().trim(), 10)
            }
            searchRunnable = runnable
        } else {
            removeCallbacks(runnable)
        }
        postDelayed(runnable, 200L)
    }

    /**
     * The success flag is ignored; whatever list arrives replaces the suggestions.
     */
    override fun showQuickResults(
        success: Boolean,
        quickSearchListBean: List<SearchBean>
    ) {
        quickSearchAdapter.setItems(quickSearchListBean);
    }
    /**
     * Caches the whole list for the "change" button and shows a random six.
     */
    override fun showSearchRecommend(searchRecommendList: BasePageBean<SearchRecommend>) {
        recommendList = searchRecommendList.list
        val list = ListUtil.randomSubList(searchRecommendList.list, 6)
        recommendAdapter.setItems(list)
    }
    /**
     * Called by the ranking adapter; the tapped title is searched and saved to history.
     */
    override fun onVodNameClick(vodName: String) {
        searchEditText.setText(vodName)
        performSearch(true)
    }

    /**
     * Every load error switches to the error view, whose retry reloads class types and
     * recommendations.
     */
    override fun onLoadError(e: Throwable?, target: Any?) {
        statusLayout.showError()
    }

    /**
     * Only the search tips view is handled; it opens the /common/find_video route.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.ll_search_tips -> {
                ARouter.getInstance().build("/common/find_video").navigation()
            }

        }
    }
}
