/*
 * A video as shown in lists, passed between components as a Parcelable and read through the
 * ISimpleVideo accessors. writeToParcel and the Parcel constructor handle the same sixteen fields
 * in the same order, because Parcel values are read back by position. Adding a field means writing
 * and reading it at the same place in both methods. Some values have two getters on the same
 * field: getVodId and getId both return id, getSerialCount and getTotal both return total, and
 * getVodScore and getScore both return score.
 */
package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 列表里的影片：名称、主演、海报、评分。
 */
public class SimpleVideo implements ISimpleVideo, Parcelable {
    private int id;
    private String name;
    private String performer;
    private String pic;
    private float score;
    /** 标签 */
    private List<String> tags;
    /** 总集数 */
    private int total;
    /**
     * Protected, so subclasses can read and set year and area directly.
     */
    protected String vodYear;
    protected String vodArea;
    private String vodClass;
    private String typeName;
    /** 上传者（UP主）ID，0 表示没有 */
    private int ummanId;
    /** 1 表示已完结 */
    private int vodIsend;
    /** 当前更新到的集数 */
    private int vodSerial;
    /** 最新一集的名称 */
    private String lastName;
    /** 上次播放到的集数 */
    private int playSerial;

    public SimpleVideo() {
    }

    /**
     * Returns the same id field as getId.
     */
    public int getVodId() {
        return id;
    }

    public String getVodName() {
        return name;
    }

    public void setVodName(String vodName) {
        this.name = vodName;
    }

    public float getVodScore() {
        return score;
    }

    public String getVodClass() {
        return vodClass;
    }

    public void setVodClass(String vodClass) {
        this.vodClass = vodClass;
    }

    @Override
    public String getClassName() {
        // Falls back to typeName when vodClass is null or empty. For example, vodClass "" and
        // typeName "Drama" give "Drama". If both are unset the result is null.
        return TextUtils.isEmpty(vodClass) ? typeName : vodClass;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public int getUmmanId() {
        return ummanId;
    }

    @Override
    public String getVodYear() {
        return vodYear;
    }

    @Override
    public String getVodArea() {
        return vodArea;
    }

    @Override
    public int getSerialCount() {
        // Same value as getTotal; the interface name maps onto total.
        return total;
    }

    @Override
    public int getVodSerial() {
        return vodSerial;
    }

    @Nullable
    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public boolean isEnd() {
        // Only the value 1 counts as finished; 0 or any other number reads as not finished.
        return vodIsend == 1;
    }

    public int getPlaySerial() {
        return playSerial;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPerformer() {
        return performer;
    }

    public String getPic() {
        return pic;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getTotal() {
        return total;
    }

    public float getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(performer);
        dest.writeString(pic);
        dest.writeFloat(score);
        // writeStringList marks a null list, so createStringArrayList in the constructor gives
        // null back rather than an empty list.
        dest.writeStringList(tags);
        dest.writeInt(total);
        dest.writeString(vodYear);
        dest.writeString(vodArea);
        dest.writeString(vodClass);
        dest.writeString(typeName);
        dest.writeInt(ummanId);
        dest.writeInt(vodIsend);
        dest.writeInt(vodSerial);
        dest.writeString(lastName);
        dest.writeInt(playSerial);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; one mismatch shifts every later
     * value.
     */
    protected SimpleVideo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        performer = in.readString();
        pic = in.readString();
        score = in.readFloat();
        tags = in.createStringArrayList();
        total = in.readInt();
        vodYear = in.readString();
        vodArea = in.readString();
        vodClass = in.readString();
        typeName = in.readString();
        ummanId = in.readInt();
        vodIsend = in.readInt();
        vodSerial = in.readInt();
        lastName = in.readString();
        playSerial = in.readInt();
    }

    /**
     * Parcelable requires this CREATOR; newArray lets the platform build typed arrays of videos.
     */
    public static final Creator<SimpleVideo> CREATOR = new Creator<SimpleVideo>() {
        @Override
        public SimpleVideo createFromParcel(Parcel source) {
            return new SimpleVideo(source);
        }

        @Override
        public SimpleVideo[] newArray(int size) {
            return new SimpleVideo[size];
        }
    };
}
