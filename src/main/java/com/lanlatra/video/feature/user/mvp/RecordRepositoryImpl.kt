/*
 * Implements the record data calls on VideoApi against the main API base URL, applying the shared
 * schedulers before subscribing the caller's observer. Most calls forward the API response
 * unchanged; the count call reshapes it.
 */
package com.lanlatra.video.feature.user.mvp

import app.mvp.ApiPresenter
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.bean2.VideoHistoryDetail
import com.lanlatra.bean2.VideoLikeDetail
import com.lanlatra.video.api.VideoApi
import io.reactivex.rxjava3.core.Observer

/**
 * 点播记录、喜欢与求片，经由 VideoApi；删除时 id 以逗号连接放在路径中
 */
class RecordRepositoryImpl : ApiPresenter<VideoApi>(), RecordRepository {

    override fun getBaseUrl(): String = URLConfig.URL_API

    override fun getServiceClass(): Class<VideoApi> = VideoApi::class.java

    override fun loadHistory(page: Int, pageSize: Int, observer: Observer<BaseResponse<BasePageBean<VideoHistoryDetail>>>) {
        applySchedulers(api.getHistoryList(page, pageSize)).subscribe(observer)
    }

    override fun loadLikes(page: Int, pageSize: Int, observer: Observer<BaseResponse<BasePageBean<VideoLikeDetail>>>) {
        applySchedulers(api.getLikeList(page, pageSize)).subscribe(observer)
    }

    override fun loadCount(observer: Observer<BaseResponse<Int>>) {
        // Reduces the response to a plain Int count, using 0 when data or its count is missing.
        applySchedulers(api.getFindVideoCount().map { it.withData(it.data?.count ?: 0) }).subscribe(observer)
    }

    override fun addFindBook(name: String, remark: String?, observer: Observer<BaseResponse<Void>>) {
        // A null remark is sent as an empty string.
        applySchedulers(api.reportFindVideo(name, remark.orEmpty())).subscribe(observer)
    }

    override fun deleteHistory(ids: List<Int>, observer: Observer<BaseResponse<Void>>) {
        // For example, ids [3, 8, 15] become "3,8,15".
        applySchedulers(api.deleteHistory(ids.joinToString(","))).subscribe(observer)
    }

    override fun deleteLikes(ids: List<Int>, observer: Observer<BaseResponse<Void>>) {
        // Uses the same comma joining as deleteHistory, e.g. [5] becomes "5".
        applySchedulers(api.deleteLike(ids.joinToString(","))).subscribe(observer)
    }
}
