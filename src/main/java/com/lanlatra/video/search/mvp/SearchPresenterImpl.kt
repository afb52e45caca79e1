/*
 * Connects SearchView to SearchModel: each action calls one model request with an observer from
 * createObserver and passes the reply's data to the matching view method. Error handling differs
 * per action. Recommendations and new videos ignore errors, class types report them to
 * onLoadError, searches show an empty result flagged false, and the video count sets no error
 * handler.
 */
package com.lanlatra.video.search.mvp

import android.content.Context

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.bean2.ClassType

class SearchPresenterImpl(
    context: Context
) : BasePresenter<SearchModel, SearchView>(context), SearchPresenter {

    override fun createModel(): SearchModel = SearchModelImpl()

    override fun loadRecommend() {
        model.requestRecommend(
            createObserver(
                onResponseSuccess = {
                    view.showSearchRecommend(it.data)
                },
                onResponseError = {
                    // Ignore
                },
                checkResponseCode = true
            )
        )
    }

    override fun loadClassTypes() {
        model.requestClassTypes(
            createObserver(
                onResponseSuccess = {
                    view.showClassTypes(it.data)
                },
                onResponseError = {
                    view.onLoadError(it)
                },
                checkResponseCode = true
            )
        )
    }

    override fun loadNewVideos(types: List<ClassType>, page: Int) {
        model.requestNewVideos(
            types,
            page,
            createObserver(
                onResponseSuccess = {
                    view.showNewVideos(it.data)
                },
                onResponseError = {
                    // Ignore
                }
            )
        )
    }

    override fun loadVideoCount() {
        model.requestVideoCount(
            createObserver(
                onResponseSuccess = {
                    view.showVideoCount(it.data)
                }
            )
        )
    }

    override fun searchQuick(wd: String, limit: Int) {
        model.requestQuickSearch(
            wd,
            limit,
            createObserver(
                onResponseSuccess = {
                    view.showQuickResults(true, it.data)
                },
                onResponseError = {
                    view.showQuickResults(false, emptyList())
                }
            )
        )
    }

    override fun searchPage(page: Int, classId: Int, wd: String, limit: Int) {
        model.requestSearch(
            page,
            classId,
            wd,
            limit,
            createObserver(
                onResponseSuccess = {
                    view.showSearchResult(true, it.data)
                },
                onResponseError = {
                    view.showSearchResult(false, BasePageBean())
                }
            )
        )
    }
}
