/*
 * Mutable record of a room member's player state, with member id, player type, an int pos and a
 * nullable Long position.
 */
package com.lanlatra.video.modules.room.bean;

public class PlayerStatusBean {

    private String memberId;
    private int playerType;
    private int pos;
    /**
     * Boxed Long, so it may be null; unboxing a null value into a long throws
     * NullPointerException.
     */
    private Long position;

    public String getMemberId() {
        return memberId;
    }

    public int getPlayerType() {
        return playerType;
    }

    public int getPos() {
        return pos;
    }

    public Long getPosition() {
        return position;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setPosition(Long position) {
        this.position = position;
    }
}
