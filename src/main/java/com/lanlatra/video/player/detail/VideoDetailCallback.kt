/*
 * Receives a loaded video detail and optional loading-state changes, and supplies the hosting
 * fragment; setLoading does nothing by default.
 */
package com.lanlatra.video.player.detail

import androidx.fragment.app.Fragment

import com.lanlatra.bean2.IVideoDetail

interface VideoDetailCallback {

    /**
     * 视频详情加载完成，回调
     */
    fun onDetailLoaded(detail: IVideoDetail)

    /**
     * 设置加载中状态
     */
    fun setLoading(loading: Boolean) {
    }

    /** 获取当前接口的 Fragment */
    fun getHostFragment(): Fragment
}
