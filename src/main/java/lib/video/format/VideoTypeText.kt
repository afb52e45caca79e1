package lib.video.format

import com.lanlatra.bean2.ISimpleVideo

/** “年份 | 类型 | 地区”，空的项不显示 */
fun getVideoTypeText(video: ISimpleVideo): String =
    listOf(video.vodYear, video.className, video.vodArea)
        .filterNot { it.isNullOrEmpty() }
        .joinToString(" | ")
