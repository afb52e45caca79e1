/*
 * Holds one search result with its video metadata and highlight info. displayName parses title as
 * HTML into styled text, and falls back to the HTML-escaped vodName when title is null or empty.
 */
package com.lanlatra.video.modules.search.bean

import android.text.TextUtils
import androidx.core.text.HtmlCompat

/**
 * 搜索结果。title/subtitle 由 Highlighter 处理后带高亮标记，displayName 为处理后的名称。
 */
class SearchBean {
    var vodId: Int = 0
    var vodName: String = ""
    var vodActor: String? = null
    var vodPic: String? = null
    var vodScore: Float = 0f
    var typeName: String? = null
    var vodYear: String? = null
    var vodArea: String? = null
    var vodTotal: Int = 0
    var vodSerial: Int = 0
    var vodIsend: Int = 0
    var title: String? = null
    var subtitle: String? = null
    /**
     * Starts as an empty Highlight, so readers of this field need no null check.
     */
    var highlight: Highlight = Highlight()

    /** 高亮后的名称，没有标题时为原名 */
    val displayName: CharSequence
        get() = HtmlCompat.fromHtml(title.takeUnless { it.isNullOrEmpty() } ?: TextUtils.htmlEncode(vodName), HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** 命中的关键词 */
    class Highlight {
        var title: String? = null
        var subtitle: String? = null
    }
}
