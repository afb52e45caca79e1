/*
 * A mutable circle record carried between screens as a Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in the same order: id as an int, then title, info, image, cover
 * and comment as strings. Any new field must be added at the same position in both.
 */
package com.lanlatra.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 圈子（分区）：封面、简介，在页面之间以 Parcelable 传递
 */
public class MomentsListBean implements Parcelable {

    private int id;
    private String title;
    private String info;
    private String image;
    private String cover;
    private String comment;

    public MomentsListBean() {
    }

    /**
     * Reads follow writeToParcel exactly; if the order differs, every later string lands in the
     * wrong field.
     */
    protected MomentsListBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        info = in.readString();
        image = in.readString();
        cover = in.readString();
        comment = in.readString();
    }

    /**
     * The platform finds this static CREATOR field by name to rebuild instances, and arrays of
     * them, from a parcel.
     */
    public static final Creator<MomentsListBean> CREATOR = new Creator<MomentsListBean>() {
        @Override
        public MomentsListBean createFromParcel(Parcel in) {
            return new MomentsListBean(in);
        }

        @Override
        public MomentsListBean[] newArray(int size) {
            return new MomentsListBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(info);
        dest.writeString(image);
        dest.writeString(cover);
        dest.writeString(comment);
    }
}
