/*
 * List helpers, including a random sample that keeps the original order and in-place numbering of
 * video lines and their episodes.
 */
package com.lanlatra.basic.util

import com.lanlatra.bean2.VideoLine

object ListUtil {
    @JvmStatic
    fun <T> toArrayList(list: List<T>?): ArrayList<T>? = list?.let { ArrayList(it) }

    /** 随机取最多 count 个，保持原有顺序 */
    @JvmStatic
    fun <T> randomSubList(list: List<T>?, count: Int): List<T> {
        // A list no longer than count is returned as is, without copying.
        if (list.isNullOrEmpty()) return emptyList()
        if (list.size <= count) return list
        // Example: items a–e with count 3 and shuffled indices 4, 0, 2, … keep 4, 0, 2, which sort
        // to 0, 2, 4 and give a, c, e.
        return list.indices.shuffled().take(count).sorted().map { list[it] }
    }

    /** 给线路和每条线路的剧集按顺序编号 */
    @JvmStatic
    fun initLines(lines: List<VideoLine>?) {
        // Indices are zero-based and are written into the existing objects.
        lines?.forEachIndexed { lineIndex, line ->
            line.index = lineIndex
            line.episodes?.forEachIndexed { index, episode -> episode.index = index }
        }
    }

    /** 线路名称，没有名称的线路叫“线路N” */
    @JvmStatic
    fun getServers(lines: List<VideoLine>?): List<String> =
        lines.orEmpty().mapIndexed { index, line -> line.name ?: "线路${index + 1}" }
}

/** 下标越界或列表为空时返回 null */
fun <T> List<T>?.safeGet(index: Int): T? = this?.getOrNull(index)

/** 移除第一个满足条件的元素，返回是否移除了 */
fun <T> MutableList<T>.removeFirstMatch(predicate: (T) -> Boolean): Boolean {
    val index = indexOfFirst(predicate)
    if (index < 0) return false
    removeAt(index)
    return true
}
