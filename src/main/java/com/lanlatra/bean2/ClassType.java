/*
 * A category with a settable id and name that is passed as a Parcelable; the Parcel constructor
 * reads id as an int and then name as a string, matching writeToParcel.
 */
package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 影视分类 / 频道。
 */
public class ClassType implements Parcelable {
    private int id;
    private String name;

    public ClassType() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    protected ClassType(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    /**
     * Found by name when unparcelling; createFromParcel uses the protected Parcel constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<ClassType> CREATOR = new Creator<ClassType>() {
        @Override
        public ClassType createFromParcel(Parcel source) {
            return new ClassType(source);
        }

        @Override
        public ClassType[] newArray(int size) {
            return new ClassType[size];
        }
    };
}
