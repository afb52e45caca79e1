package com.lanlatra.video.modules.index.messagemvp

import android.content.Context
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver

/**
 * Square presenter; its model is SquareActions, and it carries out the LikeActions calls.
 */
class SquarePresenterImpl(context: Context) : BasePresenter<SquareActions, SquareView>(context), LikeActions {

    override fun createModel(): SquareActions = SquareActionsImpl()

    /**
     * Loads one page of the square list. On success the page data goes to showSquares; on failure
     * it goes to showError.
     */
    override fun fetchLikeStatus(page: Int, pageSize: Int) {
        getModel().loadSquareList(page, pageSize, createObserver(onResponseSuccess = {
            getView().showSquares(it.data)
        }, onResponseError = {
            getView().showError(it)
        }))
    }

    override fun commentLike(id: Int, type: Int, like: Boolean) {
        getModel().likeSquare(id, type, like, createObserver(onResponseSuccess = {
            if (!isViewAttached && like) {
            }
        }, onResponseError = {
            if (!isViewAttached && like) {
            }
        }))
    }

    override fun filmLike(id: Int, type: Int, like: Boolean) {
        getModel().cancelSquarePraise(id, type, like, createObserver(onResponseSuccess = {
            if (!isViewAttached && like) {
            }
        }, onResponseError = {
            if (!isViewAttached && like) {
            }
        }))
    }
}
