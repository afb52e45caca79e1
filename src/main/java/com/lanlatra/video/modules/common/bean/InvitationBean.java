/*
 * Holds invitation data (join flag, host nickname, room ID, member ID and toast text) and has no
 * setters.
 */
package com.lanlatra.video.modules.common.bean;

public class InvitationBean {
    /**
     * Kept as an int rather than a boolean, and getCanJoin returns it unchanged.
     */
    private int canJoin;
    private String hostNickName;
    private String roomId;
    private int memberId;
    private String toast;


    public int getCanJoin() {
        return canJoin;
    }


    public String getHostNickName() {
        return hostNickName;
    }


    public String getRoomId() {
        return roomId;
    }

    public String getToast() {
        return toast;
    }
}
