/*
 * Carries a single room id string, exposed only through its getter.
 */
package com.lanlatra.video.modules.room.bean;

/**
 * 随机匹配到的房间号
 */
public class RoomId {
    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}
