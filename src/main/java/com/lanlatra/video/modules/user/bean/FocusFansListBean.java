/*
 * Holds one user row of a follow or fans list. All fields are read-only except status, which
 * setStatus changes so that the list can flip a follow button without reloading.
 */
package com.lanlatra.video.modules.user.bean;

/**
 * 关注/粉丝列表的一项。
 */
public class FocusFansListBean {
    private int memberId;
    private String nickname;
    private String avatar;
    private String motto;
    private int fansNum;
    /** 1 已关注，2 未关注 */
    private int status;

    public int getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMotto() {
        return motto;
    }

    public int getFansNum() {
        return fansNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
