/*
 * Declares the callbacks through which VideoChatRoomPresenter delivers room results. Every method
 * has an empty default body, so an implementer overrides only the ones it needs. Paired result
 * callbacks take a success flag, and on failure the payload is null or empty.
 */
package com.lanlatra.video.chatroom

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.modules.room.bean.PlayerRoomHallBean
import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean

interface VideoChatRoomView : ContextOwner {

    fun onRoomHallLoaded(list: BasePageBean<PlayerRoomHallBean>) {}

    /**
     * Takes a plain list, unlike showSearchResult, which takes a page.
     */
    fun onSearchVideos(success: Boolean, quickSearchListBean: List<PlayerRoomVideoBean>) {}

    fun showSearchResult(success: Boolean, searchListBean: BasePageBean<PlayerRoomVideoBean>) {}
    fun onRoomVideosLoaded(list: BasePageBean<PlayerRoomVideoBean>) {}

    fun onInviteResult(success: Boolean, bean: InviteVideoChatRoomBean?) {}
    /**
     * 邀请错误回调
     *
     * 返回码为 1001 或 1002 时回调
     */
    fun onInviteError(code: Int, errorMsg: String) {}

    /**
     * bean is null when success is false. A 1001 code goes to onEnterRoomError, not here.
     */
    fun onEnterRoomResult(success: Boolean, bean: VideoChatRoomBean?) {}
    /**
     * 进入房间错误回调
     *
     * 返回码为 1001 时回调
     */
    fun onEnterRoomError(code: Int, errorMsg: String) {}

    fun onRoomIdLoaded(roomId: String) {}
    /**
     * Receives the same arguments that were given to updatePrivateStatus, plus whether the request succeeded.
     */
    fun onRoomStatusChanged(roomId: String, fromOwner: Int, code: String, succeed: Boolean) {}

    fun onRongCloudToken(success: Boolean, bean: RongCloudBean?) {}
}
