/*
 * Holds one reply under a comment and carries it between components as a Parcel. writeToParcel and
 * the Parcel constructor handle the same eleven fields in the same order, so a reply read back
 * matches the one written. The comment back-reference is not written, so getComment returns null
 * on an unparcelled reply until setComment is called again. Only the like state and count have
 * setters, so they can be updated in place after a like action.
 */
package com.lanlatra.video.modules.player.bean2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论下的回复：作者、内容、被回复的人与点赞。comment 指向所属评论（本地设置，不随 Parcel 传递）。
 */
public class CommentReply implements Parcelable {
    private int id;
    private int commentId;
    private int userId;
    private String nickname;
    private String avatar;
    private String content;
    /** 被回复的人，直接回复评论时为 0 */
    private int toUserId;
    private String toNickname;
    private long time;
    private int likeStatus;
    private int likeCount;
    /**
     * Left out of writeToParcel, so it survives only within the process that set it; transient
     * also keeps it out of Java serialization.
     */
    private transient Comment comment;

    /** 回复的作者 */
    public static class ReplyUser {
        private final int id;
        private final String nickname;
        private final String avatar;

        public ReplyUser(int id, String nickname, String avatar) {
            this.id = id;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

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

    /**
     * Builds a new immutable ReplyUser from the three author fields on each call, so two calls
     * give equal but distinct objects.
     */
    public ReplyUser getUser() {
        return new ReplyUser(userId, nickname, avatar);
    }

    public String getContent() {
        return content;
    }

    public int getToUserId() {
        return toUserId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public long getTime() {
        return time;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel reads are positional, so this order must match the Parcel constructor exactly;
     * inserting or swapping a field on one side shifts every later value. Null strings pass
     * through writeString and readString as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(commentId);
        dest.writeInt(userId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(content);
        dest.writeInt(toUserId);
        dest.writeString(toNickname);
        dest.writeLong(time);
        dest.writeInt(likeStatus);
        dest.writeInt(likeCount);
    }

    protected CommentReply(Parcel in) {
        id = in.readInt();
        commentId = in.readInt();
        userId = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
        content = in.readString();
        toUserId = in.readInt();
        toNickname = in.readString();
        time = in.readLong();
        likeStatus = in.readInt();
        likeCount = in.readInt();
    }

    /**
     * The Parcelable CREATOR hands each Parcel to the protected constructor, and newArray returns
     * an array filled with nulls.
     */
    public static final Creator<CommentReply> CREATOR = new Creator<CommentReply>() {
        @Override
        public CommentReply createFromParcel(Parcel source) {
            return new CommentReply(source);
        }

        @Override
        public CommentReply[] newArray(int size) {
            return new CommentReply[size];
        }
    };
}
