package com.lanlatra.video.chatroom

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.ApiHost
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.modules.room.bean.PlayerRoomHallBean
import com.lanlatra.video.modules.room.bean.PlayerRoomVideoBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.RoomId
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean
import com.lanlatra.video.room.api.VideoChatRoomApi
import common.network.http.base.repository.BaseRepository
import io.reactivex.rxjava3.core.Observer

internal class RoomRepository : BaseRepository<VideoChatRoomApi>(), RoomApi {

    /**
     * Requests not given another host go to the default API host.
     */
    override fun getServiceClass(): Class<VideoChatRoomApi> = VideoChatRoomApi::class.java

    override fun getBaseUrl(): String = ApiHost.defaultUrl()

    /**
     * Keeps the rest of the response and replaces its data with the page's item list.
     */
    private fun unwrapPage(response: BaseResponse<BasePageBean<PlayerRoomVideoBean>>): BaseResponse<List<PlayerRoomVideoBean>> {

        val list = response.data.list

        return response.withData(list)
    }

    override fun createRoom(callback: Observer<BaseResponse<RoomId>>) {
        defaultApi.randomJoinRoom().bind().subscribe(callback)
    }

    override fun exitRoom(roomId: String, callback: Observer<BaseResponse<Void>>) {
        defaultApi.deleteRoom(roomId).subscribe(callback)
    }

    override fun loadRoomVideos(
        page: Int,
        callback: Observer<BaseResponse<BasePageBean<PlayerRoomVideoBean>>>
    ) {
        // Theater pages live on the user host, so a separate API is built on each call instead of
        // using defaultApi.
        val userApi = createApi(ApiHost.userUrl())

        userApi.getTheaterPage(page).bind().subscribe(callback)
    }

    override fun inviteToRoom(
        roomId: String,
        message: String?,
        id: Int?,
        callback: Observer<BaseResponse<InviteVideoChatRoomBean>>
    ) {
        // The API takes a non-null message, so a missing one becomes an empty string.
        defaultApi.joinRoom(roomId, message ?: "", id).bind().subscribe(callback)
    }

    override fun searchRoomVideos(
        page: Int,
        videoType: Int,
        keyword: String,
        pageSize: Int,
        callback: Observer<BaseResponse<BasePageBean<PlayerRoomVideoBean>>>
    ) {
        // The -1 sentinel becomes null, so no type filter is sent.
        val type = if (videoType == -1) null else videoType
        defaultApi.search(
            page, type, keyword, pageSize, 2
        ).bind().subscribe(callback)
    }

    override fun joinRoom(
        roomId: String,
        type: Int,
        password: String,
        callback: Observer<BaseResponse<Void>>
    ) {
        defaultApi.updatePrivateStatus(
            roomId, type, password
        ).bind().subscribe(callback)
    }

    override fun searchRoomVideoList(
        keyword: String,
        pageSize: Int,
        callback: Observer<BaseResponse<List<PlayerRoomVideoBean>>>
    ) {
        // Always page 1 with no type; unwrapPage runs before bind so the caller receives a plain
        // list.
        defaultApi.search(
            1, null, keyword, pageSize, 1
        ).map { unwrapPage(it) }.bind().subscribe(callback)
    }

    override fun fetchRongCloudToken(callback: Observer<BaseResponse<RongCloudBean>>) {
        defaultApi.registerRongCloud().bind().subscribe(callback)
    }

    override fun getVideoChatRoom(type: Int, callback: Observer<BaseResponse<VideoChatRoomBean>>) {
        defaultApi.createRoom(type).bind().subscribe(callback)
    }

    override fun getRoomHall(callback: Observer<BaseResponse<BasePageBean<PlayerRoomHallBean>>>) {
        defaultApi.getRoomList().bind().subscribe(callback)
    }
}
