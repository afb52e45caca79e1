/*
 * Callbacks through which RecordPresenter hands results to the screen. Every method has an empty
 * default body, so an implementation overrides only the results it displays and ignores the rest.
 */
package com.lanlatra.video.feature.user.mvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.bean2.VideoHistoryDetail
import com.lanlatra.bean2.VideoLikeDetail

interface RecordView: ContextOwner {

    /**
     * 显示点播记录
     */
    fun showHistory(videoHistoryList: BasePageBean<VideoHistoryDetail>) {}

    /**
     * 显示喜欢
     */
    fun showLikes(videoLikeList: BasePageBean<VideoLikeDetail>) {}

    /**
     * 显示个数
     */
    fun showCount(count: Int){}

    /**
     * 添加求书结果
     */
    fun onBookAdded(){}

    /**
     * 删除点播记录
     */
    fun onHistoryDeleted(ids: List<Int>, success: Boolean) {}

    /**
     * 删除喜欢
     */
    fun onLikesDeleted(ids: List<Int>, success: Boolean) {}
}
