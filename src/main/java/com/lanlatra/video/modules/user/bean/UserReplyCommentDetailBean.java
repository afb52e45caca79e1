/*
 * Holds one reply with its author's profile, medal and like data. In parent it also keeps a short
 * summary of what the reply answers. Gson fills it from JSON, and only isLike and like have
 * setters.
 */
package com.lanlatra.video.modules.user.bean;

import com.google.gson.annotations.JsonAdapter;
import com.lanlatra.basic.gson.TimeTypeAdapter;

public class UserReplyCommentDetailBean {

    private String avatar;
    /**
     * Unlike in the comment bean, content here is read as a plain string, without
     * CommentContentGsonTypeAdapter.
     */
    private String content;
    @JsonAdapter(TimeTypeAdapter.class)
    private long createdAt;
    private int isLike;
    private int like;
    private int level;
    private int medalId;
    private int medalLevel;
    private int memberId;
    private String nickname;
    /**
     * A nested object parsed into SimpleCommentReply, of which only content and nickname are
     * readable; it stays null when the JSON has no parent.
     */
    private SimpleCommentReply parent;
    private String medalPic;
    private String ruleName;
    private int replyId;
    private int status;
    private int parentId;

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getLike() {
        return like;
    }

    public int getMedalId() {
        return medalId;
    }

    public int getMedalLevel() {
        return medalLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public SimpleCommentReply getParent() {
        return parent;
    }

    public int getReplyId() {
        return replyId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getStatus() {
        return status;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
