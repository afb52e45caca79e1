/*
 * Forwards a schedule request to ScheduleVideoModel and routes the result to ScheduleVideoView. A
 * successful response with null data shows nothing; errors go to onLoadError.
 */
package com.lanlatra.video.modules.index.messagemvp

import android.content.Context
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.video.modules.index.contract.ScheduleVideoPresenter
import com.lanlatra.video.modules.index.contract.ScheduleVideoView

/**
 * 排期表 Presenter：按日期和分类取影片，交给 ScheduleVideoView。
 */
class ScheduleVideoPresenterImpl(context: Context) : BasePresenter<ScheduleVideoModel, ScheduleVideoView>(context),
    ScheduleVideoPresenter {

    override fun createModel(): ScheduleVideoModel = ScheduleVideoModel()

    override fun loadScheduleVideos(date: String, typeId: Int, page: Int, pageSize: Int) {
        getModel().loadSchedule(date, typeId, page, pageSize, createObserver(onResponseSuccess = { response ->
            response.data?.let { getView().showScheduleVideos(it) }
        }, onResponseError = {
            getView().onLoadError(it)
        }))
    }
}
