/*
 * Mutable pair of an int member id and an int type, with a getter and a setter for each.
 */
package com.lanlatra.video.modules.room.bean;

public class SyncRoomMasterStatusBean {
    /**
     * Here the member id is an int, whereas PlayerStatusBean stores it as a String.
     */
    private int memberId;
    private int type;

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
