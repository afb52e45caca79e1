/*
 * Carries one film list item, filled from JSON by Gson and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move the same fifteen fields in the same
 * order, and CREATOR rebuilds objects from a Parcel through that constructor. The tag and vodPics
 * lists are parsed with ArrTypeAdapterFactory. Most fields are read-only, while the like, collect,
 * handle-status and share-image values have setters, so a held instance can be changed in place.
 */
package com.lanlatra.video.modules.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.lanlatra.basic.gson.ArrTypeAdapterFactory;

import java.util.List;

public class FilmBean implements Parcelable {

    private int id;
    private int memberId;
    private String nickname;
    private String avatar;
    private String title;
    private String intro;
    @JsonAdapter(ArrTypeAdapterFactory.class)
    private List<String> tag;
    private int likeCount;
    private int hasLike;
    private int hasCollect;
    private String vodIds;
    @JsonAdapter(ArrTypeAdapterFactory.class)
    private List<String> vodPics;
    private int handleStatus;
    private String shareImgUrl;
    private int vodCount;

    /**
     * Public no-argument constructor, which Gson can use to create an instance before it fills the
     * fields.
     */
    public FilmBean() {
    }

    public String getAvatar() {
        return avatar;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public int getHasCollect() {
        return hasCollect;
    }

    public int getHasLike() {
        return hasLike;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public List<String> getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getVodCount() {
        return vodCount;
    }

    public List<String> getVodPics() {
        return vodPics;
    }

    public void setHandleStatus(int handleStatus) {
        this.handleStatus = handleStatus;
    }

    public void setHasCollect(int hasCollect) {
        this.hasCollect = hasCollect;
    }

    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: every field must be read back in this same order in
        // the Parcel constructor, or values shift into the wrong fields.
        dest.writeInt(this.id);
        dest.writeInt(this.memberId);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.title);
        dest.writeString(this.intro);
        // writeStringList accepts null and records it, so a missing tag list comes back as null
        // rather than as an empty list.
        dest.writeStringList(this.tag);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.hasLike);
        dest.writeInt(this.hasCollect);
        dest.writeString(this.vodIds);
        dest.writeStringList(this.vodPics);
        dest.writeInt(this.handleStatus);
        dest.writeString(this.shareImgUrl);
        dest.writeInt(this.vodCount);
    }

    protected FilmBean(Parcel in) {
        this.id = in.readInt();
        this.memberId = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.title = in.readString();
        this.intro = in.readString();
        // createStringArrayList returns a new ArrayList, or null when a null list was written.
        this.tag = in.createStringArrayList();
        this.likeCount = in.readInt();
        this.hasLike = in.readInt();
        this.hasCollect = in.readInt();
        this.vodIds = in.readString();
        this.vodPics = in.createStringArrayList();
        this.handleStatus = in.readInt();
        this.shareImgUrl = in.readString();
        this.vodCount = in.readInt();
    }

    /**
     * Parcelable requires this object: the platform calls createFromParcel to rebuild a FilmBean
     * and newArray to size typed arrays.
     */
    public static final Creator<FilmBean> CREATOR = new Creator<FilmBean>() {
        @Override
        public FilmBean createFromParcel(Parcel source) {
            return new FilmBean(source);
        }

        @Override
        public FilmBean[] newArray(int size) {
            return new FilmBean[size];
        }
    };
}
