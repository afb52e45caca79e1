/*
 * Holds one comment with its author's profile, medal and like data, filled from JSON by Gson. Only
 * isLike and like can be changed after parsing, through their setters.
 */
package com.lanlatra.video.modules.user.bean;

import com.google.gson.annotations.JsonAdapter;
import com.lanlatra.basic.gson.TimeTypeAdapter;
import com.lanlatra.gsonadapter.CommentContentGsonTypeAdapter;

public class UserCommentDetailBean {

    private String avatar;

    private int commentId;

    /**
     * The comment text passes through CommentContentGsonTypeAdapter, while createdAt and updatedAt
     * are converted to long by TimeTypeAdapter.
     */
    @JsonAdapter(CommentContentGsonTypeAdapter.class)
    private String content;

    @JsonAdapter(TimeTypeAdapter.class)
    private long createdAt;

    private int isLike;

    private int like;

    private int medalId;

    private int medalLevel;

    private int memberId;

    private String nickname;

    private int rank;

    private int status;

    private int level;
    private String medalPic;
    private String ruleName;

    @JsonAdapter(TimeTypeAdapter.class)
    private long updatedAt;

    public String getAvatar() {
        return avatar;
    }

    public int getCommentId() {
        return commentId;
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

    public String getRuleName() {
        return ruleName;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
