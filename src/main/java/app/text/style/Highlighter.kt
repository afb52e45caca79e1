/*
 * Escapes the text for HTML and wraps each case-insensitive match of the escaped keyword in a font
 * tag.
 */
package app.text.style

import android.text.TextUtils

/**
 * 搜索高亮：把原文里的关键词包上颜色标记（HTML），供 Html 解析成带颜色的文字。
 */
object Highlighter {
    private const val COLOR = "#FF6A00"

    /** 没有关键词时只转义原文 */
    @JvmStatic
    fun format(highlight: String?, original: String?): String {
        val text = TextUtils.htmlEncode(original ?: return "")
        if (highlight.isNullOrEmpty()) return text
        // Escaping the keyword first lets it match encoded text such as &amp; in the original.
        return Regex(Regex.escape(TextUtils.htmlEncode(highlight)), RegexOption.IGNORE_CASE)
            .replace(text) { "<font color=\"$COLOR\">${it.value}</font>" }
    }
}
