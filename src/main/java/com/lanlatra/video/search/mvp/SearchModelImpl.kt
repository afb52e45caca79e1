/*
 * Implements SearchModel by building RxJava requests on SearchApi services, reshaping each reply,
 * and subscribing the caller's observer after applySchedulers. Search items get their title and
 * subtitle replaced by Highlighter output. Rank lists for several classes are zipped into one
 * response, and the video count is unwrapped to a plain number. No state is kept between calls.
 */
package com.lanlatra.video.search.mvp

import app.mvp.ApiPresenter
import app.text.style.Highlighter
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.global.AppConfig
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.util.onErrorDefault
import com.lanlatra.bean2.ClassType
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.video.api.search.SearchApi
import com.lanlatra.video.modules.search.bean.NewVideoBean
import com.lanlatra.video.modules.search.bean.SearchBean

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

/**
 * Most requests pick their base URL per call; only api calls use getBaseUrl.
 */
class SearchModelImpl : ApiPresenter<SearchApi>(), SearchModel {

    override fun getBaseUrl(): String = URLConfig.URL_API

    override fun requestClassTypes(observer: Observer<BaseResponse<List<ClassType>>>) {
        applySchedulers(api.getClassTypes("else"))
            .subscribe(observer)
    }

    override fun requestSearch(page: Int, classId: Int, wd: String, limit: Int, observer: Observer<BaseResponse<BasePageBean<SearchBean>>>) {
        // A classId of -1 means no class filter and is sent as null; for example, 7 is sent as 7.
        applySchedulers(getService(URLConfig.URL_API_V2)
                .searchIndex(
                    page,
                    if (classId == -1) null else classId,
                    wd,
                    limit, 2
                )
                .map { response ->
                    highlightPage(response)
                    response
                })
                .subscribe(observer)
    }

    override fun requestQuickSearch(wd: String, limit: Int, observer: Observer<BaseResponse<List<SearchBean>>>) {
        // Differs from requestSearch by fixing page 1 and no class, by passing 1 instead of 2 as
        // the last argument, and by flattening the page to its item list.
        applySchedulers(getService(URLConfig.URL_API_V2)
                .searchIndex(1, null, wd, limit, 1)
                .map { response ->
                    highlightList(response)
                })
                .subscribe(observer)
    }

    override fun requestRecommend(observer: Observer<BaseResponse<BasePageBean<SearchRecommend>>>) {
        applySchedulers(getService(URLConfig.URL_API_STATS)
                .getRecommend(AppConfig.Platform.getAppId()))
                .subscribe(observer)
    }

    override fun requestNewVideos(types: List<ClassType>, page: Int, observer: Observer<BaseResponse<List<BasePageBean<NewVideoBean>>>>) {
        // One request is made per entry of types, and zip emits one combined result in the order
        // of types. With an empty types list zip has no sources and completes without emitting.
        applySchedulers(Observable.zip(types.map {
            // A class id of -1 stands for the hot list instead of a weekly ranking
            if (it.id == -1) {
                getService(URLConfig.URL_API_STATS)
                    .getHotSearch(AppConfig.Platform.getAppId())
                    .onErrorDefault(BaseResponse.success(null))
            } else {
                getService(URLConfig.URL_API_STATS)
                    .getRank(
                        AppConfig.Platform.getAppId(),
                        it.id,
                        "week",
                        page
                    )
                    .onErrorDefault(BaseResponse.success(null))
            }
        }) {
            zipVideoPages(it)
        })
            .subscribe(observer)
    }

    /**
     * Casts each zipped slot back to its response and keeps only its data, giving one entry per
     * type in the same order. A slot holding the success(null) default adds null.
     */
    private fun zipVideoPages(os: Array<Any?>): BaseResponse<List<BasePageBean<NewVideoBean>>> {
        val nonNull = os.map {
            it as BaseResponse<BasePageBean<NewVideoBean>>
            it.data
        }
        return BaseResponse.success(nonNull)
    }

    override fun requestVideoCount(observer: Observer<BaseResponse<Int>>) {
        applySchedulers(api
            .getVideoCount()
            .map {
                // Builds a fresh response from BaseResponse.success, so only the count is passed
                // on; a missing data or count becomes 0.
                BaseResponse.success(it.data?.count ?: 0)
            })
            .subscribe(observer)
    }

    private fun highlightPage(response: BaseResponse<BasePageBean<SearchBean>>): BaseResponse<BasePageBean<SearchBean>> {
        // Does nothing when data or its list is null. Each item's title and subtitle are
        // overwritten in place with the Highlighter result of its highlight fields, and the same
        // response object is returned.
        response.data?.list?.onEach {
            it.title = Highlighter.format(it.highlight.title, it.title)
            it.subtitle = Highlighter.format(it.highlight.subtitle, it.subtitle)
        }
        return response
    }

    private fun highlightList(response: BaseResponse<BasePageBean<SearchBean>>): BaseResponse<List<SearchBean>> {
        return response.withData(response.data.list.map {
            it.title = Highlighter.format(it.highlight.title, it.title)
            it.subtitle = Highlighter.format(it.highlight.subtitle, it.subtitle)
            it
        })
    }
}
