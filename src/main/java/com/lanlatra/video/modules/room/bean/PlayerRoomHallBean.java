/*
 * Describes one room listed in the room hall, with the host, the head count, the private status
 * and the film being watched.
 */
package com.lanlatra.video.modules.room.bean;

public class PlayerRoomHallBean {
    private String hostAvatar;
    private String hostNickName;
    private int peopleCount;
    private String privateCode;
    private int privateStatus;
    private String roomId;
    private int vodId;
    private String vodName;
    private String vodPic;

    public String getHostAvatar() {
        return hostAvatar;
    }

    public String getHostNickName() {
        return hostNickName;
    }

    /**
     * This is a plain count taken from the data; nothing here checks its range.
     */
    public int getPeopleCount() {
        return peopleCount;
    }

    public int getPrivateStatus() {
        return privateStatus;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getVodName() {
        return vodName;
    }

    public String getVodPic() {
        return vodPic;
    }
}
