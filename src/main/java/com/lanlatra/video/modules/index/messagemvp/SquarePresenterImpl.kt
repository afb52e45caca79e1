/*
 * Runs the square page: it creates SquareActionsImpl as its model, sends list and like requests
 * through that model, and passes list data or load errors to the SquareView. Each request's
 * callbacks are wrapped with createObserver before the model gets them.
 */
package com.lanlatra.video.modules.index.messagemvp

import android.content.Context
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver

class SquarePresenterImpl(context: Context) : BasePresenter<SquareActions, SquareView>(context), LikeActions {

    /**
     * A new SquareActionsImpl is returned on each call, and that becomes the model behind
     * getModel.
     */
    override fun createModel(): SquareActions = SquareActionsImpl()

    /**
     * Loads one page of the square list. On success the page data goes to showSquares; on failure
     * it goes to onLoadError.
     */
    override fun loadSquares(isRefresh: Int, pageSize: Int) {
        getModel().loadSquareList(isRefresh, pageSize, createObserver(onResponseSuccess = {
            getView().showSquares(it.data)
        }, onResponseError = {
            getView().onLoadError(it)
        }))
    }

    /**
     * Sends id, type and like through the model's likeSquare; the callbacks pass nothing on to the
     * view.
     */
    override fun commentLike(id: Int, type: Int, like: Boolean) {
        getModel().likeSquare(id, type, like, createObserver(onResponseSuccess = {
            if (!isViewAttached && like) {
            }
        }, onResponseError = {
            if (!isViewAttached && like) {
            }
        }))
    }

    /**
     * Works like commentLike, except that the request goes through likeFilm.
     */
    override fun filmLike(id: Int, type: Int, like: Boolean) {
        getModel().likeFilm(id, type, like, createObserver(onResponseSuccess = {
            if (!isViewAttached && like) {
            }
        }, onResponseError = {
            if (!isViewAttached && like) {
            }
        }))
    }
}
