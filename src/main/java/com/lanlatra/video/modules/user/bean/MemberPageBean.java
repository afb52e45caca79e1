/*
 * Holds three read-only counts for a profile page: likes received, followers and followed users.
 * Nothing in this class sets them.
 */
package com.lanlatra.video.modules.user.bean;

/**
 * 个人主页的数据：获赞、粉丝、关注数。
 */
public class MemberPageBean {
    private int likeCount;
    private int fansCount;
    private int focusCount;

    public int getLikeCount() {
        return likeCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFocusCount() {
        return focusCount;
    }
}
