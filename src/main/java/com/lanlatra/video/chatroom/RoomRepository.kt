/*
 * Implements RoomApi on top of ApiPresenter: getServiceClass and getBaseUrl tell the base class
 * which service to build, and each method takes a request from that service, usually wraps it with
 * applySchedulers, and subscribes the caller's Observer. Responses pass through unchanged except
 * in searchRoomVideoList, which maps a page response to its list.
 */
package com.lanlatra.video.chatroom

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.modules.room.bean.PlayerRoomHallBean
import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.RoomId
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean
import com.lanlatra.video.room.api.VideoChatRoomApi
import app.mvp.ApiPresenter
import io.reactivex.rxjava3.core.Observer

internal class RoomRepository : ApiPresenter<VideoChatRoomApi>(), RoomApi {

    override fun getServiceClass(): Class<VideoChatRoomApi> = VideoChatRoomApi::class.java

    override fun getBaseUrl(): String = URLConfig.URL_API

    /**
     * Keeps the response but swaps its page payload for the page's list, so callers of
     * searchRoomVideoList get no BasePageBean wrapper.
     */
    private fun unwrapPage(response: BaseResponse<BasePageBean<PlayerRoomVideoBean>>): BaseResponse<List<PlayerRoomVideoBean>> {

        return response.withData(response.data.list)
    }

    override fun randomJoinRoom(callback: Observer<BaseResponse<RoomId>>) {
        applySchedulers(api.randomJoinRoom()).subscribe(callback)
    }

    override fun exitRoom(roomId: String, callback: Observer<BaseResponse<Void>>) {
        api.deleteRoom(roomId).subscribe(callback)
    }

    override fun loadRoomVideos(
        page: Int,
        callback: Observer<BaseResponse<BasePageBean<PlayerRoomVideoBean>>>
    ) {
        // Theater pages live on the user host, so a separate API is built on each call instead of
        // using api.
        val userApi = getService(URLConfig.URL_API)

        applySchedulers(userApi.getTheaterPage(page)).subscribe(callback)
    }

    override fun inviteToRoom(
        roomId: String,
        code: String?,
        jumpCheckPrivate: Int?,
        callback: Observer<BaseResponse<InviteVideoChatRoomBean>>
    ) {
        // The API takes a non-null code, so a missing one becomes an empty string.
        applySchedulers(api.joinRoom(roomId, code ?: "", jumpCheckPrivate)).subscribe(callback)
    }

    override fun searchRoomVideos(
        page: Int,
        videoType: Int,
        keyword: String,
        pageSize: Int,
        callback: Observer<BaseResponse<BasePageBean<PlayerRoomVideoBean>>>
    ) {
        // A videoType of -1 means no type filter: -1 is sent as null, while any other value, say
        // 3, is sent as is.
        val type = if (videoType == -1) null else videoType
        // searchRoomVideoList calls the same endpoint with 1 in this last position.
        applySchedulers(api.searchVideos(
            page, type, keyword, pageSize, 2
        )).subscribe(callback)
    }

    override fun updatePrivateStatus(
        roomId: String,
        type: Int,
        password: String,
        callback: Observer<BaseResponse<Void>>
    ) {
        applySchedulers(api.updatePrivateStatus(
            roomId, type, password
        )).subscribe(callback)
    }

    override fun searchRoomVideoList(
        keyword: String,
        pageSize: Int,
        callback: Observer<BaseResponse<List<PlayerRoomVideoBean>>>
    ) {
        // Always page 1 with no type; unwrapPage runs before applySchedulers so the caller receives a
        // plain list.
        applySchedulers(api.searchVideos(
            1, null, keyword, pageSize, 1
        ).map { unwrapPage(it) }).subscribe(callback)
    }

    override fun fetchRongCloudToken(callback: Observer<BaseResponse<RongCloudBean>>) {
        applySchedulers(api.registerRongCloud()).subscribe(callback)
    }

    override fun getVideoChatRoom(type: Int, callback: Observer<BaseResponse<VideoChatRoomBean>>) {
        // Each call asks api.createRoom for a room of the given type.
        applySchedulers(api.createRoom(type)).subscribe(callback)
    }

    override fun getRoomHall(callback: Observer<BaseResponse<BasePageBean<PlayerRoomHallBean>>>) {
        applySchedulers(api.getRoomList()).subscribe(callback)
    }
}
