/*
 * Exposes a handful of display fields of a VideoDetail, reading each one from that detail on every
 * call rather than copying it. Writing to a Parcel stores seven values, and the Parcel constructor
 * builds a new bare VideoDetail and fills just those back in, so an unparceled summary carries no
 * play lines or other detail data.
 */
package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VideoSummary implements IVideoSummary, Parcelable {
    private final VideoDetail detail;

    public VideoSummary(VideoDetail detail) {
        this.detail = detail;
    }

    public String getName() {
        return detail.getVodName();
    }

    public List<Role> getRoles() {
        return detail.getVideoRoles();
    }

    public String getArea() {
        return detail.getVodArea();
    }

    public String getBlurb() {
        return detail.getVodBlurb();
    }

    public String getClassName() {
        return detail.getClassName();
    }

    public String getDirector() {
        return detail.getVodDirector();
    }

    public String getPic() {
        return detail.getVodPic();
    }

    public String getYear() {
        return detail.getVodYear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the reads in the Parcel constructor: name, class, picture, area,
        // year, blurb, then roles.
        dest.writeString(getName());
        dest.writeString(getClassName());
        dest.writeString(getPic());
        dest.writeString(getArea());
        dest.writeString(getYear());
        dest.writeString(getBlurb());
        dest.writeTypedList(getRoles());
    }

    protected VideoSummary(Parcel in) {
        // A fresh detail, not the original, so the restored summary no longer sees changes to the
        // source object.
        this.detail = new VideoDetail();
        this.detail.setVodName(in.readString());
        this.detail.setVodClass(in.readString());
        this.detail.setVodPic(in.readString());
        this.detail.setVodArea(in.readString());
        this.detail.setVodYear(in.readString());
        this.detail.setVodBlurb(in.readString());
        // Roles are read into a new list, so the restored detail always has a non-null role list.
        List<Role> roles = new ArrayList<>();
        in.readTypedList(roles, Role.CREATOR);
        this.detail.setVideoRoles(roles);
    }

    public static final Creator<VideoSummary> CREATOR = new Creator<VideoSummary>() {
        @Override
        public VideoSummary createFromParcel(Parcel source) {
            return new VideoSummary(source);
        }

        @Override
        public VideoSummary[] newArray(int size) {
            return new VideoSummary[size];
        }
    };
}
