/*
 * Splits one video list into a head and a tail.
 */
package com.lanlatra.video.modules.player.bean2

import com.lanlatra.bean2.SimpleVideo

/**
 * 更多推荐：服务端给出一组影片，前三部为“相关”，其余为“推荐”。
 */
class RecommendVideo {
    var relevantList: List<SimpleVideo>? = null
        private set
    var recommendList: List<SimpleVideo>? = null
        private set

    /**
     * take and drop accept lists of any length: with 2 items relevantList holds both and
     * recommendList is empty, and a null list makes both null.
     */
    fun setList(list: List<SimpleVideo>?) {
        relevantList = list?.take(RELEVANT_COUNT)
        recommendList = list?.drop(RELEVANT_COUNT)
    }

    private companion object {
        const val RELEVANT_COUNT = 3
    }
}
