/*
 * Builds the episode caption for two video bean types by passing each one's end flag, latest
 * episode and total to one shared rule.
 */
package common.video.text

import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules.user.bean.LikeVideoBean

/**
 * 视频卡片上的集数文字。
 */
object EpisodeTextUtils {
    /** 完结为“全N集”，连载为“更新至N集”，没有集数时为空 */
    fun getEpisodeText(video: LikeVideoBean): String = episodeText(video.vodIsend, video.vodSerial, video.vodTotal)

    fun getEpisodeText(bean: PlayerRoomVideoBean): String = episodeText(bean.vodIsend, bean.vodSerial, bean.vodTotal)

    /**
     * The checks run in order, so a total of 0 or less gives an empty string even for a finished
     * show. Any isEnd other than 1 counts as ongoing: isEnd 0, serial 5, total 12 gives 更新至5集.
     */
    private fun episodeText(isEnd: Int, serial: Int, total: Int): String = when {
        total <= 0 -> ""
        isEnd == 1 -> "全${total}集"
        else -> "更新至${serial}集"
    }
}
