/*
 * Actions a record screen can request; each returns Unit, so results arrive asynchronously instead
 * of as return values.
 */
package com.lanlatra.video.feature.user.mvp

/**
 * 点播记录、喜欢、求片的操作
 */
interface RecordContract {
    fun loadHistory(page: Int, pageSize: Int)

    fun loadLikes(page: Int, pageSize: Int)

    fun loadCount()

    fun addFindBook(name: String, remark: String?)

    fun deleteHistory(ids: List<Int>)

    fun deleteLikes(ids: List<Int>)
}
