/*
 * Holds one comment or reply record together with the video it belongs to, as filled from JSON by
 * Gson. The liker state and like count are the only values that can change after parsing.
 */
package com.lanlatra.video.modules.user.bean;

import com.google.gson.annotations.JsonAdapter;
import com.lanlatra.basic.gson.TimeTypeAdapter;
import com.lanlatra.gsonadapter.CommentContentGsonTypeAdapter;

public class InteractionListBean {

    /**
     * Both content fields go through CommentContentGsonTypeAdapter rather than plain string
     * parsing.
     */
    @JsonAdapter(CommentContentGsonTypeAdapter.class)
    private String commentContent;

    private int commentId;

    /**
     * TimeTypeAdapter turns the JSON time value into a long.
     */
    @JsonAdapter(TimeTypeAdapter.class)
    private long createdAt;

    private int id;

    private int isLike;

    private int likeCount;

    private int memberId;

    private int type;

    private String nickname;

    @JsonAdapter(CommentContentGsonTypeAdapter.class)
    private String replyContent;

    private int replyId;

    private int replyMemberId;

    private String vodActor;

    private int vodId;

    private String vodName;

    private String vodPic;

    public String getCommentContent() {
        return commentContent;
    }

    public int getCommentId() {
        return commentId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public int getReplyId() {
        return replyId;
    }

    public String getVodActor() {
        return vodActor;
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

    /**
     * isLike and likeCount are the only writable fields; every other value stays as Gson set it.
     */
    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
