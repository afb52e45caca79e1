/*
 * Holds channel, device id, Android id and invite code; channel and inviteCode have getters and
 * setters, deviceId and androidId are set-only, and unset fields stay null.
 */
package com.lanlatra.bean2;

/**
 * 设备注册时签名的内容，未设置的字段不参与签名。
 */
public class PopularizePostInfo {
    private String channel;
    private String deviceId;
    private String androidId;
    private String inviteCode;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
