/*
 * Declares callback-based room operations: each method starts one request and hands the
 * BaseResponse to the given RxJava Observer instead of returning a value. RoomRepository
 * implements it against the HTTP service.
 */
package com.lanlatra.video.chatroom

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.modules.room.bean.PlayerRoomHallBean
import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.RoomId
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean
import io.reactivex.rxjava3.core.Observer

interface RoomApi {

    fun randomJoinRoom(callback: Observer<BaseResponse<RoomId>>)

    fun exitRoom(roomId: String, callback: Observer<BaseResponse<Void>>)

    /**
     * Delivers the page wrapper as is; searchRoomVideoList is the only method here that yields a
     * plain list.
     */
    fun loadRoomVideos(page: Int, callback: Observer<BaseResponse<BasePageBean<PlayerRoomVideoBean>>>)

    /**
     * A null code is sent as an empty string; a null jumpCheckPrivate is passed through.
     */
    fun inviteToRoom(
        roomId: String, code: String?, jumpCheckPrivate: Int?,
        callback: Observer<BaseResponse<InviteVideoChatRoomBean>>
    )

    /**
     * RoomRepository treats a videoType of -1 as no type filter.
     */
    fun searchRoomVideos(
        page: Int, videoType: Int, keyword: String,
        pageSize: Int,
        callback: Observer<BaseResponse<BasePageBean<PlayerRoomVideoBean>>>
    )

    fun updatePrivateStatus(roomId: String, type: Int, password: String, callback: Observer<BaseResponse<Void>>)

    /**
     * Always fetches the first page with no type filter and delivers only its list.
     */
    fun searchRoomVideoList(keyword: String, pageSize: Int, callback: Observer<BaseResponse<List<PlayerRoomVideoBean>>>)

    fun fetchRongCloudToken(callback: Observer<BaseResponse<RongCloudBean>>)

    fun getVideoChatRoom(type: Int, callback: Observer<BaseResponse<VideoChatRoomBean>>)

    fun getRoomHall(callback: Observer<BaseResponse<BasePageBean<PlayerRoomHallBean>>>)
}
