/*
 * Turns SearchBean fields into the tag line and the episode line of a search result row.
 */
package app.video.util

import com.lanlatra.video.modules.search.bean.SearchBean

/**
 * 搜索结果行的文字。
 */
object ListUtil {
    /** 年份 / 地区 / 类型，空的略去 */
    fun getTagText(bean: SearchBean): String =
        listOf(bean.vodYear, bean.vodArea, bean.typeName).filter { !it.isNullOrEmpty() }.joinToString(" / ")

    /** 完结为“全N集”，连载为“更新至N集”，没有集数时为空 */
    fun getTotalText(bean: SearchBean): String = when {
        // Tested first, so even an ended show without a positive total gets empty text.
        bean.vodTotal <= 0 -> ""
        bean.vodIsend == 1 -> "全${bean.vodTotal}集"
        else -> "更新至${bean.vodSerial}集"
    }
}
