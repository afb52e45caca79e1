/*
 * Chat message in a video room, holding content, sender nickname and a type that is compared
 * against the constants below.
 */
package com.lanlatra.video.modules.room.bean;

public class VideoChatMessage {
    /**
     * Values for the type field; a new message that never calls setType reads 0, which equals
     * MSG_TYP_DEFAUT_TEXT.
     */
    public static final int MSG_TYP_DEFAUT_TEXT = 0;
    public static final int MSG_TYP_INVITE_TEXT = 1;
    public static final int MSG_TYP_INVITE_SEND_TEXT = 2;
    public static final int MSG_TYP_ROOM_MEMBER_SEND_TEXT = 3;

    private String content;

    private int id;
    private String nickName;
    private int type;

    public String getContent() {
        return content;
    }

    public String getNickName() {
        return nickName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
