/*
 * Carries only a notification id, readable through its getter.
 */
package com.lanlatra.video.modules.user.bean;

/**
 * 一条通知。
 */
public class Message {
    private int id;

    public int getId() {
        return id;
    }
}
