/*
 * Holds one review with its replies and is passed between components as a Parcelable. getReplies
 * sets each reply's link back to this comment on every call, and getReplyMore creates the local
 * "more replies" state once, on first use. writeToParcel and the Parcel constructor must keep the
 * same field order. changed travels in the Parcel; replyMore does not and is rebuilt after
 * unparceling.
 */
package com.lanlatra.video.modules.player.bean2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 影片的评论（影评）：作者、内容、评分、点赞与它下面的回复。likeStatus 为 1 表示已点赞，2 表示未点赞。
 * 展开“更多回复”的状态（replyMore）和是否改动过（changed）只在本地。
 */
public class Comment implements Parcelable {
    private int id;
    private int videoId;
    private int userId;
    private String nickname;
    private String avatar;
    private String content;
    private float score;
    /** 发表时间，秒 */
    private long time;
    private int likeStatus;
    private int likeCount;
    private int replyCount;
    private List<CommentReply> replies;
    /**
     * transient keeps both fields out of Java serialization and out of serializers that honor
     * transient.
     */
    private transient CommentReplyMore replyMore;
    private transient boolean changed;

    public Comment() {
    }

    public int getId() {
        return id;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** 作者 */
    public CommentReply.ReplyUser getUser() {
        // Builds a new ReplyUser on each call from the three author fields; changing it does not
        // write back here.
        return new CommentReply.ReplyUser(userId, nickname, avatar);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public boolean getLiked() {
        // Only 1 counts as liked; 2 and the default 0 both read as not liked.
        return likeStatus == 1;
    }

    public void setLiked(boolean liked) {
        // Writes 1 or 2, so a status set this way is never 0.
        this.likeStatus = liked ? 1 : 2;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /** 随评论一起返回的回复，每条回复指回本评论 */
    public List<CommentReply> getReplies() {
        // Replies read from JSON or a Parcel carry no back-link, so it is restored on each read. A
        // null list is returned as null.
        if (replies != null) {
            for (CommentReply reply : replies) {
                reply.setComment(this);
            }
        }
        return replies;
    }

    public CommentReplyMore getReplyMore() {
        // Created once and kept for the life of this object.
        if (replyMore == null) {
            replyMore = new CommentReplyMore(this);
        }
        return replyMore;
    }

    public boolean getChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must match the read at the same position in the Parcel constructor, or later
        // fields are read from the wrong bytes.
        dest.writeInt(id);
        dest.writeInt(videoId);
        dest.writeInt(userId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(content);
        dest.writeFloat(score);
        dest.writeLong(time);
        dest.writeInt(likeStatus);
        dest.writeInt(likeCount);
        dest.writeInt(replyCount);
        // A null list is written as a null marker and read back as null by createTypedArrayList.
        dest.writeTypedList(replies);
        // Stored as 1 or 0 and read back by comparing with 1.
        dest.writeInt(changed ? 1 : 0);
    }

    protected Comment(Parcel in) {
        id = in.readInt();
        videoId = in.readInt();
        userId = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
        content = in.readString();
        score = in.readFloat();
        time = in.readLong();
        likeStatus = in.readInt();
        likeCount = in.readInt();
        replyCount = in.readInt();
        // Back-links are not set here; getReplies sets them when the list is read.
        replies = in.createTypedArrayList(CommentReply.CREATOR);
        changed = in.readInt() == 1;
    }

    /**
     * Parcel uses this to rebuild a single Comment or an array of them.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
