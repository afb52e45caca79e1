/*
 * Network layer for danmaku. Each DanmakuModel call is forwarded to DanmakuApi through
 * applySchedulers, and the caller's observer is subscribed to the result. Colors are sent as hex
 * text, and a segment number becomes a start and end time.
 */
package com.lanlatra.video.chatroom

import app.mvp.ApiPresenter
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.bean2.DanmakuBean
import com.lanlatra.video.api.upman.DanmakuApi
import io.reactivex.rxjava3.core.Observer

class DanmakuModelImpl : ApiPresenter<DanmakuApi>(), DanmakuModel {

    /**
     * All danmaku requests use URL_API as their base URL.
     */
    override fun getBaseUrl(): String = URLConfig.URL_API

    override fun sendDanmaku(
        content: String,
        progress: Int,
        videoId: Int,
        setNumberIndex: Int,
        color: Int,
        positionType: Int,
        observer: Observer<BaseResponse<DanmakuBean>>
    ) {
        // 颜色以 #RRGGBB 发送
        val colorText = String.format("#%06X", color and 0xFFFFFF)
        // The mask drops the alpha byte before formatting, so 0xFFFF0000 is sent as "#FF0000".
        applySchedulers(api.sendDanmaku(content, progress, videoId, setNumberIndex, colorText, positionType))
            .subscribe(observer)
    }

    override fun reportDanmaku(type: Int, id: Int, content: String, observer: Observer<BaseResponse<Void>>) {
        // The API takes id before type, the reverse of this method's order.
        applySchedulers(api.reportDanmaku(id, type, content)).subscribe(observer)
    }

    override fun updateDanmakuState(id: Int, state: Int, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(api.likeDanmaku(id, state)).subscribe(observer)
    }

    override fun loadDanmakus(
        setNumberIndex: Int,
        videoId: Int,
        page: Int,
        seconds: Int,
        observer: Observer<BaseResponse<List<DanmakuBean>>>
    ) {
        // Segment page spans page*seconds to (page+1)*seconds; for example, page 2 with 30 seconds
        // asks for 60 to 90.
        applySchedulers(api.getDanmakus(page * seconds, (page + 1) * seconds, videoId, setNumberIndex))
            .subscribe(observer)
    }
}
