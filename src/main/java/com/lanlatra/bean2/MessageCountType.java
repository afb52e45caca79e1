/*
 * Read-only unread counts for five message kinds (system, comment, like, reply and follow); each
 * is 0 when not filled, and nothing here totals them.
 */
package com.lanlatra.bean2;

/**
 * 各类未读消息数。
 */
public class MessageCountType {
    private int systemCount;
    private int commentCount;
    private int likeCount;
    private int replyCount;
    private int followCount;

    public int getSystemCount() {
        return systemCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getFollowCount() {
        return followCount;
    }
}
