/*
 * Read-only room join result passed between components as a Parcelable. The parcel layout is
 * roomId and token as strings, masterId and maxNumber as ints, then shareText and shareUrl as
 * strings, and writeToParcel and the Parcel constructor keep this exact order.
 */
package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 加入房间的结果：房间号、融云 token、房主、人数上限与分享内容
 */
public class InviteVideoChatRoomBean implements Parcelable {
    private String roomId;
    private String token;
    private int masterId;
    private int maxNumber;
    private String shareText;
    private String shareUrl;

    public String getRoomId() {
        return roomId;
    }

    public String getToken() {
        return token;
    }

    public int getMasterId() {
        return masterId;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Found by name when unparcelling; every instance it creates comes from the protected Parcel
     * constructor.
     */
    public static final Creator<InviteVideoChatRoomBean> CREATOR = new Creator<InviteVideoChatRoomBean>() {
        @Override
        public InviteVideoChatRoomBean createFromParcel(Parcel source) {
            return new InviteVideoChatRoomBean(source);
        }

        @Override
        public InviteVideoChatRoomBean[] newArray(int size) {
            return new InviteVideoChatRoomBean[size];
        }
    };

    /**
     * The public no-argument constructor leaves every field null or 0.
     */
    public InviteVideoChatRoomBean() {
    }

    protected InviteVideoChatRoomBean(Parcel in) {
        roomId = in.readString();
        token = in.readString();
        // The ints are read between the strings here, so reordering either side makes masterId and
        // maxNumber read bytes that belong to other fields.
        masterId = in.readInt();
        maxNumber = in.readInt();
        shareText = in.readString();
        shareUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(token);
        dest.writeInt(masterId);
        dest.writeInt(maxNumber);
        dest.writeString(shareText);
        dest.writeString(shareUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
