package video.text.util

import com.lanlatra.bean2.SimpleVideo

/**
 * 视频列表行的文字。
 */
object ListUtil {
    /** 标签以 " / " 连接 */
    fun tagText(video: SimpleVideo): String = video.tags?.joinToString(" / ") ?: ""

    /** 总集数，没有时为空 */
    fun totalText(video: SimpleVideo): String = if (video.total > 0) "全${video.total}集" else ""
}
