/*
 * Declares room operations started without callbacks; loadVideoList takes the same parameters as
 * RoomApi.searchRoomVideoList, and the other methods match RoomApi minus the Observer.
 */
package com.lanlatra.video.chatroom

interface RoomService {

    fun randomJoinRoom()

    fun exitRoom(roomId: String)

    fun loadRoomVideos(page: Int)

    fun inviteToRoom(roomId: String, code: String?, jumpCheckPrivate: Int?)

    fun searchRoomVideos(page: Int, videoType: Int, keyword: String, pageSize: Int)

    fun updatePrivateStatus(roomId: String, type: Int, password: String)

    fun loadVideoList(keyword: String, pageSize: Int)

    fun fetchRongCloudToken()

    fun getVideoChatRoom(type: Int)

    fun getRoomHall()
}
