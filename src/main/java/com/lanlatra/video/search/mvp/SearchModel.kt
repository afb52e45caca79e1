/*
 * Declares the search feature's data requests. None of them returns a value: each one hands its
 * BaseResponse result to the given RxJava Observer instead. The calls share no state and need no
 * fixed order, so a caller may start several at once.
 */
package com.lanlatra.video.search.mvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.ClassType
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.video.modules.search.bean.NewVideoBean
import com.lanlatra.video.modules.search.bean.SearchBean

import io.reactivex.rxjava3.core.Observer

interface SearchModel {

    fun requestClassTypes(observer: Observer<BaseResponse<List<ClassType>>>)

    fun requestSearch(
        page: Int,
        classId: Int,
        wd: String,
        limit: Int,
        observer: Observer<BaseResponse<BasePageBean<SearchBean>>>
    )

    fun requestQuickSearch(wd: String, limit: Int, observer: Observer<BaseResponse<List<SearchBean>>>)

    fun requestRecommend(observer: Observer<BaseResponse<BasePageBean<SearchRecommend>>>)

    /**
     * The result list holds one page per entry of types, in the same order.
     */
    fun requestNewVideos(
        types: List<ClassType>,
        page: Int,
        observer: Observer<BaseResponse<List<BasePageBean<NewVideoBean>>>>
    )

    fun requestVideoCount(observer: Observer<BaseResponse<Int>>)
}
