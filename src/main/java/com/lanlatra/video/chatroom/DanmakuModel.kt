package com.lanlatra.video.chatroom

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.DanmakuBean
import io.reactivex.rxjava3.core.Observer

/**
 * 弹幕数据层。
 */
interface DanmakuModel {
    /** 在视频 videoId 第 setNumberIndex 集的 progress 秒处发弹幕 */
    fun sendDanmaku(
        content: String,
        progress: Int,
        videoId: Int,
        setNumberIndex: Int,
        color: Int,
        positionType: Int,
        observer: Observer<BaseResponse<DanmakuBean>>
    )

    /** 举报弹幕 id，type 为举报类型 */
    fun reportDanmaku(type: Int, id: Int, content: String, observer: Observer<BaseResponse<Void>>)

    /** 点赞（state 1）或取消点赞弹幕 */
    fun updateDanmakuState(id: Int, state: Int, observer: Observer<BaseResponse<Void>>)

    /** 第 setNumberIndex 集第 page 段（每段 seconds 秒）里的弹幕 */
    fun loadDanmakus(
        setNumberIndex: Int,
        videoId: Int,
        page: Int,
        seconds: Int,
        observer: Observer<BaseResponse<List<DanmakuBean>>>
    )
}
