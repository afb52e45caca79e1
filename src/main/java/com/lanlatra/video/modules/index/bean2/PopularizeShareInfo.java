/*
 * Wraps the invite id so it can pass between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. With a single string field,
 * that is just id.
 */
package com.lanlatra.video.modules.index.bean2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推广分享数据：id 作为邀请参数拼进分享链接。
 */
public class PopularizeShareInfo implements Parcelable {
    private String id;

    public PopularizeShareInfo(String id) {
        this.id = id;
    }

    /**
     * Must read back exactly what writeToParcel wrote, in the same order.
     */
    protected PopularizeShareInfo(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel and to create typed
     * arrays of them.
     */
    public static final Creator<PopularizeShareInfo> CREATOR = new Creator<PopularizeShareInfo>() {
        @Override
        public PopularizeShareInfo createFromParcel(Parcel in) {
            return new PopularizeShareInfo(in);
        }

        @Override
        public PopularizeShareInfo[] newArray(int size) {
            return new PopularizeShareInfo[size];
        }
    };
}
