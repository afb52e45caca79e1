package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.video.modules.index.api.SquareApi
import com.lanlatra.video.modules.index.bean2.SquareBean
import app.mvp.ApiPresenter
import io.reactivex.rxjava3.core.Observer

internal class SquareActionsImpl : ApiPresenter<SquareApi>(), SquareActions {

    override fun likeSquare(vid: Int, classId: Int, bol: Boolean, result: Observer<BaseResponse<Void>>) {
        // This call uses URL_API explicitly, while the other calls here use api with no URL.
        val likeReportApi = getService(URLConfig.URL_API).likeComment(vid, classId)
        applySchedulers(likeReportApi).subscribe(result)
    }

    override fun cancelSquarePraise(pos: Int, commentId: Int, isUnlike: Boolean, result: Observer<BaseResponse<Void>>) {
        // Only pos and commentId are sent, in that order, to likeFilm.
        applySchedulers(api.likeFilm(pos, commentId))
            .subscribe(result)
    }

    /**
     * pos and pageSize are passed straight to getSquareFilms.
     */
    override fun loadSquareList(pos: Int, pageSize: Int, result: Observer<BaseResponse<BasePageBean<SquareBean>>>) {
        applySchedulers(api.getSquareFilms(pos, pageSize))
            .subscribe(result)
    }

    override fun getBaseUrl(): String {
        return URLConfig.URL_API_V2
    }

    override fun getServiceClass() = SquareApi::class.java
}
