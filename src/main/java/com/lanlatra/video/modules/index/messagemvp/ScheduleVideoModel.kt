/*
 * Fetches one page of schedule videos. The ScheduleApi call is passed through applySchedulers, and
 * the given observer is subscribed to the result, against the base URL in URLConfig.URL_API.
 */
package com.lanlatra.video.modules.index.messagemvp

import app.mvp.ApiPresenter
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.video.modules.index.api.ScheduleApi
import com.lanlatra.video.modules.index.bean2.ScheduleVideo
import io.reactivex.rxjava3.core.Observer

/** 排期表 Model层 */
class ScheduleVideoModel : ApiPresenter<ScheduleApi>() {

    fun loadSchedule(day: String, typeId: Int, pageIndex: Int, pageSize: Int, result: Observer<BaseResponse<BasePageBean<ScheduleVideo>>>) {
        applySchedulers(api.getSchedule(day, typeId, pageIndex, pageSize)).subscribe(result)
    }

    override fun getBaseUrl(): String = URLConfig.URL_API
}
