/*
 * Declares the actions a search screen can start; the implementation delivers each action's result
 * to the view.
 */
package com.lanlatra.video.search.mvp

import com.lanlatra.bean2.ClassType

interface SearchPresenter {

    fun loadRecommend()

    fun loadClassTypes()

    fun loadNewVideos(types: List<ClassType>, page: Int)

    fun loadVideoCount()

    fun searchQuick(wd: String, limit: Int)

    fun searchPage(page: Int, classId: Int, wd: String, limit: Int)
}
