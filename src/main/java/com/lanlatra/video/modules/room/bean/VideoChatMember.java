/*
 * Read-only room chat member with avatar, id and nickname.
 */
package com.lanlatra.video.modules.room.bean;

public class VideoChatMember {
    private String avatar;
    private int id;
    private String nickName;

    public String getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }
}
