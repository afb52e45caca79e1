package com.lanlatra.video.modules.search.bean

/**
 * 排行榜的一项。rankChange：1 上升，-1 下降，0 不变，null 不显示。
 */
class NewVideoBean {
    var vodId: Int = 0
    var vodName: String = ""
    var rankChange: Int? = null
}
