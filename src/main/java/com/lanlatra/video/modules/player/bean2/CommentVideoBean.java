/*
 * Carries one comment together with the name, poster and cast of the video it is about. No
 * constructor sets the fields, and only likeStatus and likeCount can be changed after creation.
 */
package com.lanlatra.video.modules.player.bean2;

/**
 * 评论详情：评论本身加上所评影片的名称、海报与主演。likeStatus 为 1 表示已点赞。
 */
public class CommentVideoBean {
    private int id;
    private int userId;
    private String nickname;
    private String avatar;
    private String content;
    /** 发表时间，秒 */
    private long createTime;
    private int likeStatus;
    private int likeCount;
    private int vodId;
    private String vodName;
    private String vodPic;
    private String vodActor;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    /**
     * The like state and count have separate setters, and the class does not keep them consistent,
     * so a like toggle must update both.
     */
    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getVodId() {
        return vodId;
    }

    public String getVodName() {
        return vodName;
    }

    public String getVodPic() {
        return vodPic;
    }

    public String getVodActor() {
        return vodActor;
    }
}
