/*
 * Stores one search keyword, which is empty by default.
 */
package com.lanlatra.video.modules.search.bean

/**
 * 搜索历史：一条关键词。
 */
class SearchHistory {
    var keyword: String = ""
}
