/*
 * Carries a token string, readable through getToken, alongside a member id.
 */
package com.lanlatra.video.modules.room.bean;

public class RongCloudBean {
    private String token;
    private String memberId;

    public String getToken() {
        return token;
    }
}
