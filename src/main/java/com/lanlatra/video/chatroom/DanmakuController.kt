package com.lanlatra.video.chatroom

/**
 * 弹幕操作，结果交给 DanmakuView。
 */
interface DanmakuController {
    /** 在视频 videoId 第 setNumberIndex 集的 progress 秒处发弹幕；color 为 RGB，positionType 为显示位置 */
    fun sendDanmaku(content: String, progress: Int, videoId: Int, setNumberIndex: Int, color: Int, positionType: Int)

    /** 举报弹幕 danmakuId，type 为举报类型 */
    fun reportDanmaku(type: Int, danmakuId: Int, reason: String)

    /** 点赞（state 1）或取消点赞（state 2） */
    fun updateDanmakuState(danmakuId: Int, state: Int)

    /** 第 setNumberIndex 集第 page 段（每段 seconds 秒）的弹幕；换了 page 时，上一段还没回来的请求被取消 */
    fun loadDanmakus(setNumberIndex: Int, videoId: Int, page: Int, seconds: Int)
}
