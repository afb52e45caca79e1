package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.video.modules.index.api.SquareApi
import com.lanlatra.video.modules.index.bean2.SquareBean
import app.mvp.ApiPresenter
import io.reactivex.rxjava3.core.Observer

internal class SquareActionsImpl : ApiPresenter<SquareApi>(), SquareActions {

    override fun likeSquare(id: Int, type: Int, like: Boolean, result: Observer<BaseResponse<Void>>) {
        // This call uses URL_API explicitly, while the other calls here use api with no URL.
        val likeReportApi = getService(URLConfig.URL_API).likeComment(id, type)
        applySchedulers(likeReportApi).subscribe(result)
    }

    override fun likeFilm(id: Int, type: Int, like: Boolean, result: Observer<BaseResponse<Void>>) {
        // Only id and type are sent, in that order, to likeFilm.
        applySchedulers(api.likeFilm(id, type))
            .subscribe(result)
    }

    /**
     * isRefresh and pageSize are passed straight to getSquareFilms.
     */
    override fun loadSquareList(isRefresh: Int, pageSize: Int, result: Observer<BaseResponse<BasePageBean<SquareBean>>>) {
        applySchedulers(api.getSquareFilms(isRefresh, pageSize))
            .subscribe(result)
    }

    override fun getBaseUrl(): String {
        return URLConfig.URL_API_V2
    }

    override fun getServiceClass() = SquareApi::class.java
}
