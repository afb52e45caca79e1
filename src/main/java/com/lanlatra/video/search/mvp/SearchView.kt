/*
 * Lists the callbacks through which the search presenter shows results. Every method has an empty
 * default body, so a screen overrides only those it needs.
 */
package com.lanlatra.video.search.mvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.bean2.ClassType
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.video.modules.search.bean.NewVideoBean
import com.lanlatra.video.modules.search.bean.SearchBean

interface SearchView : ContextOwner {

    /**
     * 显示搜索推荐。
     */
    fun showSearchRecommend(searchRecommendList: BasePageBean<SearchRecommend>) {}

    /**
     * success is false when the request failed, and the page is then empty.
     */
    fun showSearchResult(success: Boolean, searchListBean: BasePageBean<SearchBean>) {}

    fun showVideoCount(count: Int) {}

    fun showClassTypes(types: List<ClassType>) {}

    fun showQuickResults(success: Boolean, quickSearchListBean: List<SearchBean>) {}

    fun showNewVideos(list: List<BasePageBean<NewVideoBean>>) {}
}
