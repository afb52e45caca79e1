/*
 * Holds one received-like record: who acted, on which video, what was done and when.
 */
package com.lanlatra.video.modules.user.bean;

import com.google.gson.annotations.JsonAdapter;
import com.lanlatra.basic.gson.TimeTypeAdapter;

/**
 * 收到的赞：谁对哪个视频的哪条内容做了什么；updatedAt 为秒。
 */
public class PersonalPageTopBean {
    private int videoId;
    private String avatar;
    private String videoPic;
    private String nickname;
    private String handleContent;
    private String comment;
    /**
     * Gson reads updatedAt through TimeTypeAdapter instead of its default handling for long, so
     * the JSON shape accepted here depends on that adapter.
     */
    @JsonAdapter(TimeTypeAdapter.class)
    private long updatedAt;

    public int getVideoId() {
        return videoId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHandleContent() {
        return handleContent;
    }

    public String getComment() {
        return comment;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
