/*
 * Room data for a watch-together chat, made Parcelable so it can travel between Android
 * components. The parcel constructor and writeToParcel handle the same eleven fields in the same
 * order, and fields without getters, such as vodId, episodeNo, seekPlayTime and code, still cross
 * the parcel.
 */
package com.lanlatra.video.modules.room.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoChatRoomBean implements Parcelable {

    private int id;
    private String roomId;
    private int memberId;
    /**
     * 影片id
     */
    private int vodId;

    /**
     * 剧集 index
     */
    private int episodeNo;
    /**
     * 定位时间(位置)
     */
    private int seekPlayTime;
    /**
     * 房间名称
     */
    private String roomName;
    /**
     * 邀请code
     */
    private String code;
    /**
     * 分享的内容
     */
    private String shareText;
    private int maxNumber;
    /**
     * 分享链接
     */
    private String shareUrl;

    public int getMaxNumber() {
        return maxNumber;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareText() {
        return shareText;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; it delegates to the parcel
     * constructor and allocates typed arrays.
     */
    public static final Creator<VideoChatRoomBean> CREATOR = new Creator<VideoChatRoomBean>() {
        @Override
        public VideoChatRoomBean createFromParcel(Parcel source) {
            return new VideoChatRoomBean(source);
        }

        @Override
        public VideoChatRoomBean[] newArray(int size) {
            return new VideoChatRoomBean[size];
        }
    };

    /**
     * Empty constructor for plain creation, for example by deserialization, leaving every field at
     * its default.
     */
    public VideoChatRoomBean() {
    }

    /**
     * Reads must match writeToParcel field for field in type and order; swapping two ints, say
     * vodId and episodeNo, would silently exchange their values.
     */
    protected VideoChatRoomBean(Parcel in) {
        this.id = in.readInt();
        this.roomId = in.readString();
        this.memberId = in.readInt();
        this.vodId = in.readInt();
        this.episodeNo = in.readInt();
        this.seekPlayTime = in.readInt();
        this.roomName = in.readString();
        this.code = in.readString();
        this.shareText = in.readString();
        this.maxNumber = in.readInt();
        this.shareUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout; any field added here must be read at the same
        // point in the parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.roomId);
        dest.writeInt(this.memberId);
        dest.writeInt(this.vodId);
        dest.writeInt(this.episodeNo);
        dest.writeInt(this.seekPlayTime);
        dest.writeString(this.roomName);
        dest.writeString(this.code);
        dest.writeString(this.shareText);
        dest.writeInt(this.maxNumber);
        dest.writeString(this.shareUrl);
    }
}
