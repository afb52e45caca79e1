/*
 * Declares the callbacks a home screen receives, each with an empty default body so an implementer
 * overrides only the ones it uses. Most take the payload of a request, such as IndexHomeData or a
 * page of SimpleVideo. A few report a Boolean outcome, and onUpdateCheckFailed, onRefreshComplete,
 * onLoadingStarted and hideLoading carry no data.
 */
package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.bean2.ClassType
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.bean2.PopularizeInfo
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.bean2.SimpleVideo
import com.lanlatra.bean2.VideoLike
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.lanlatra.video.modules.index.bean2.AdActivity
import com.lanlatra.video.modules.index.bean2.HomeRecommendSimpleVideo
import com.lanlatra.video.modules.index.bean2.IndexHomeData
import com.lanlatra.video.modules.index.bean2.IndexHomeRecommendData
import com.lanlatra.video.modules.index.bean2.VideoStoreFilters

interface IndexView : ContextOwner {

    fun showPopularizeInfo(popularizeInfo: PopularizeInfo) {
    }

    /**
     * 首页推荐数据
     */
    fun showHomeRecommend(data: IndexHomeRecommendData) {
    }

    fun showAdActivities(list: List<AdActivity>) {
    }

    fun showChannelTypes(types: List<ClassType>) {
    }

    fun showVideoLikeDeleted(id: Int, success: Boolean) {
    }

    fun showFollowState(success: Boolean, vodId: Int) {
    }

    fun showIndexHome(data: IndexHomeData) {
    }

    fun showMessageCount(messageCountType: MessageCountType) {
    }

    /**
     * videoLike is nullable, so a failed like can be reported with success false and no record.
     */
    fun showVideoLike(success: Boolean, videoLike: VideoLike?) {
    }

    /**
     * 搜索推荐数据
     */
    fun showSearchRecommend(searchRecommendList: BasePageBean<SearchRecommend>) {
    }

    fun showAppUpdate(info: UpdateBean) {
    }

    fun onUpdateCheckFailed() {
    }

    fun onRefreshComplete() {
    }

    fun onLoadingStarted() {
    }

    fun showRecommendVideos(data: BasePageBean<HomeRecommendSimpleVideo>) {
    }

    /**
     * 筛选分类数据
     */
    fun showStoreFilters(filters: VideoStoreFilters) {
    }

    /**
     * 分页视频列表
     */
    fun showVideoPage(videos: BasePageBean<SimpleVideo>) {
    }

    fun hideLoading() {
    }
}
