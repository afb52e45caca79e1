/*
 * The invite code and invited count are read-only, while freeAdTimestamp alone has a setter, so it
 * can be filled in after construction.
 */
package com.lanlatra.bean2;

/**
 * 推广信息：邀请码、已邀请人数；freeAdTimestamp 由免广告时间合并进来。
 */
public class PopularizeInfo {
    private String inviteCode;
    private int inviteNum;
    private long freeAdTimestamp;

    public String getInviteCode() {
        return inviteCode;
    }

    public int getInviteNum() {
        return inviteNum;
    }

    public long getFreeAdTimestamp() {
        return freeAdTimestamp;
    }

    public void setFreeAdTimestamp(long freeAdTimestamp) {
        this.freeAdTimestamp = freeAdTimestamp;
    }
}
