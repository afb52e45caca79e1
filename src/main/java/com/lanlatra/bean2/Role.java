/*
 * A read-only cast or crew entry passed as a Parcelable. The parcel layout is id as an int, then
 * name and pic as strings, in the same order in writeToParcel and the Parcel constructor. The only
 * constructor shown takes a Parcel, and CREATOR builds instances through it.
 */
package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 演职人员。
 */
public class Role implements Parcelable {
    private int id;
    private String name;
    private String pic;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(pic);
    }

    protected Role(Parcel in) {
        id = in.readInt();
        name = in.readString();
        pic = in.readString();
    }

    public static final Creator<Role> CREATOR = new Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel source) {
            return new Role(source);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };
}
