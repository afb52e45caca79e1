/*
 * Declares three square-feed requests, each delivering its BaseResponse to the given RxJava
 * Observer; both like calls carry no payload, while the list call returns a page of SquareBean.
 */
package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.bean2.SquareBean
import io.reactivex.rxjava3.core.Observer

interface SquareActions {
    fun likeSquare(id: Int, type: Int, like: Boolean, result: Observer<BaseResponse<Void>>)

    fun likeFilm(id: Int, type: Int, like: Boolean, result: Observer<BaseResponse<Void>>)

    fun loadSquareList(isRefresh: Int, pageSize: Int, result: Observer<BaseResponse<BasePageBean<SquareBean>>>)
}
