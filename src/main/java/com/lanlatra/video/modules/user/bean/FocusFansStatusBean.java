/*
 * Wraps a single follow status integer, readable only through its getter.
 */
package com.lanlatra.video.modules.user.bean;

/**
 * 与某用户的关注状态：1 为已关注。
 */
public class FocusFansStatusBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
