package com.lanlatra.video.chatroom

/**
 * The same operations as RoomApi, without the Observer argument; implementations supply the
 * callback themselves.
 */
interface RoomService {

    fun createRoom()

    fun exitRoom(it: String)

    fun loadRoomVideos(page: Int)

    fun inviteToRoom(roomId: String, message: String?, id: Int?)

    fun searchRoomVideos(page: Int, videoType: Int, keyword: String, pageSize: Int)

    fun joinRoom(roomId: String, type: Int, password: String)

    fun loadVideoList(keyword: String, pageSize: Int)

    fun fetchRongCloudToken()

    fun getVideoChatRoom(type: Int)

    fun getRoomHall()
}
