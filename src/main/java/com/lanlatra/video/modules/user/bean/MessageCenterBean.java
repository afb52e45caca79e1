/*
 * Carries only the id of one message-center entry, which is read-only.
 */
package com.lanlatra.video.modules.user.bean;

/**
 * 消息中心里的一条评论或点赞通知。
 */
public class MessageCenterBean {
    private int id;

    public int getId() {
        return id;
    }
}
