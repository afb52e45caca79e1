/*
 * Data source for record screens in which each call takes an RxJava Observer that receives the
 * wrapped server response instead of returning it. Page numbers and sizes pass through unchanged,
 * and deletions take a list of ids.
 */
package com.lanlatra.video.feature.user.mvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.VideoHistoryDetail
import com.lanlatra.bean2.VideoLikeDetail
import io.reactivex.rxjava3.core.Observer

/**
 * 点播记录、喜欢与求片的数据
 */
interface RecordRepository {
    fun loadHistory(page: Int, pageSize: Int, observer: Observer<BaseResponse<BasePageBean<VideoHistoryDetail>>>)

    fun loadLikes(page: Int, pageSize: Int, observer: Observer<BaseResponse<BasePageBean<VideoLikeDetail>>>)

    fun loadCount(observer: Observer<BaseResponse<Int>>)

    fun addFindBook(name: String, remark: String?, observer: Observer<BaseResponse<Void>>)

    fun deleteHistory(ids: List<Int>, observer: Observer<BaseResponse<Void>>)

    fun deleteLikes(ids: List<Int>, observer: Observer<BaseResponse<Void>>)
}
