package common.video.text

import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean

/**
 * 剧集进度文字
 */
object EpisodeTextUtils {
    /** 完结为“全N集”，连载为“更新至N集”，没有集数时为空 */
    fun getEpisodeText(bean: PlayerRoomVideoBean): String = when {
        bean.vodTotal <= 0 -> ""
        bean.vodIsend == 1 -> "全${bean.vodTotal}集"
        else -> "更新至${bean.vodSerial}集"
    }
}
