/*
 * Describes one medal and its state, filled from JSON by Gson and passed between components as a
 * Parcelable. The picture getters do not return the stored picture fields. Instead, each builds a
 * URL from medalId and level through MedalPicUtil, using a type word. writeToParcel and the Parcel
 * constructor move the same thirteen fields in the same order, which differs from the declaration
 * order.
 */
package com.lanlatra.video.modules.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.lanlatra.basic.gson.TimeTypeAdapter;

import app.medal.util.MedalPicUtil;

public class MedalBean implements Parcelable {

    private int award;
    private int id;
    private int isLight;
    private int level;
    private int medalId;
    /**
     * TimeTypeAdapter converts the JSON time into a long, which is then parceled with writeLong.
     */
    @JsonAdapter(TimeTypeAdapter.class)
    private long lightTime;
    private String defaultPic;
    private String desc;//描述
    private String lightPic;
    private String light1Pic;
    private String light2Pic;
    private String name;
    private String ruleName;

    public MedalBean() {
    }

    public int getAward() {
        return award;
    }

    public String getDefaultPic() {
        // Reads medalId and level, not the defaultPic field, so the result depends only on those
        // two values and the type "default".
        return getPicByType("default");
    }

    public String getDesc() {
        return desc;
    }

    public int getIsLight() {
        return isLight;
    }

    public int getLevel() {
        return level;
    }



    public String getLight1Pic() {
        return getPicByType("light1");
    }


    public String getLightPic() {
        return getPicByType("light");
    }

    public long getLightTime() {
        return lightTime;
    }

    public int getMedalId() {
        return medalId;
    }

    /**
     * Shared by the picture getters, which pass "default", "light" or "light1"; any other type
     * word goes to MedalPicUtil unchanged.
     */
    public String getPicByType(String type) {
        return MedalPicUtil.getMedalImageUrl(medalId, level, type);
    }



    public String getRuleName() {
        return ruleName;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. isLight is written after the four
        // picture strings, not next to the other ints.
        dest.writeInt(this.id);
        dest.writeInt(this.medalId);
        dest.writeInt(this.level);
        dest.writeInt(this.award);
        dest.writeString(this.defaultPic);
        dest.writeString(this.lightPic);
        dest.writeString(this.light1Pic);
        dest.writeString(this.light2Pic);
        dest.writeInt(this.isLight);
        dest.writeLong(this.lightTime);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.ruleName);
    }

    protected MedalBean(Parcel in) {
        this.id = in.readInt();
        this.medalId = in.readInt();
        this.level = in.readInt();
        this.award = in.readInt();
        this.defaultPic = in.readString();
        this.lightPic = in.readString();
        this.light1Pic = in.readString();
        this.light2Pic = in.readString();
        this.isLight = in.readInt();
        this.lightTime = in.readLong();
        this.name = in.readString();
        this.desc = in.readString();
        this.ruleName = in.readString();
    }

    public static final Creator<MedalBean> CREATOR = new Creator<MedalBean>() {
        @Override
        public MedalBean createFromParcel(Parcel source) {
            return new MedalBean(source);
        }

        @Override
        public MedalBean[] newArray(int size) {
            return new MedalBean[size];
        }
    };
}
