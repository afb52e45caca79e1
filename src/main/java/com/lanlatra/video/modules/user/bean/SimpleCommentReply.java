/*
 * A Gson-filled summary of a parent comment or reply; only content and nickname are exposed
 * through getters.
 */
package com.lanlatra.video.modules.user.bean;

public class SimpleCommentReply {

    private String content;

    private int level;

    private int memberId;

    private int commentId;

    private String nickname;

    private int replyId;

    private int status;

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }
}
