/*
 * Turns the record screen's requests into RecordRepositoryImpl calls and sends each asynchronous
 * result back to RecordView. Every call builds its observer with createObserver: a success lambda
 * passes it.data to the view and, in all methods except loadCount, an error lambda handles
 * failure. Loads report errors through onLoadError, deletions echo their ids with a success flag,
 * and addFindBook answers with loading state and toasts.
 */
package com.lanlatra.video.feature.user.mvp

import android.content.Context
import android.view.Gravity
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.showLayoutToast
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.common.R

class RecordPresenter(context: Context) : BasePresenter<RecordRepository, RecordView>(context),
    RecordContract {

    override fun createModel(): RecordRepository = RecordRepositoryImpl()

    override fun loadHistory(page: Int, pageSize: Int) {
        model.loadHistory(page, pageSize, createObserver(onResponseSuccess = {
            view.showHistory(it.data)
        }, onResponseError = {
            view.onLoadError(it)
        }))
    }

    override fun loadLikes(page: Int, pageSize: Int) {
        model.loadLikes(page, pageSize, createObserver(onResponseSuccess = {
            view.showLikes(it.data)
        }, onResponseError = { e ->
            view.onLoadError(e)
        }))
    }

    override fun loadCount() {
        // No failure callback is passed, so a failed count calls neither showCount nor onLoadError.
        model.loadCount(
            createObserver(onResponseSuccess = {
                view.showCount(it.data)
            })
        )
    }

    /**
     * Loading is shown before the request and hidden in both lambdas, so it clears whichever way
     * the call ends; failure shows the error's message as a toast rather than calling onLoadError.
     */
    override fun addFindBook(name: String, remark: String?) {
        view.showLoading()
        model.addFindBook(name, remark, createObserver(onResponseSuccess = {
            view.hideLoading()
            view.onBookAdded()
            context.showLayoutToast(R.layout.layout_add_find_book_succ_toast, gravity = Gravity.CENTER)
        }, onResponseError = { e ->
            view.hideLoading()
            context.showToast(e.getErrorMessage())
        }))
    }

    /**
     * The view gets back the same ids list it asked to delete, with true on success and false on
     * error, so it can match the result to its request; deleteLikes works the same way.
     */
    override fun deleteHistory(ids: List<Int>) {
        model.deleteHistory(ids, createObserver(onResponseSuccess = {
            view.onHistoryDeleted(ids, true)
        }, onResponseError = {
            view.onHistoryDeleted(ids, false)
        }))
    }

    override fun deleteLikes(ids: List<Int>) {
        model.deleteLikes(ids, createObserver(onResponseSuccess = {
            view.onLikesDeleted(ids, true)
        }, onResponseError = {
            view.onLikesDeleted(ids, false)
        }))
    }
}
