package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 列表里的影片：名称、主演、海报、评分。
 */
public class SimpleVideo implements Parcelable {
    private int id;
    private String name;
    private String performer;
    private String pic;
    private float score;
    /** 标签 */
    private List<String> tags;
    /** 总集数 */
    private int total;
    protected String vodYear;
    protected String vodArea;

    public SimpleVideo() {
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(performer);
        dest.writeString(pic);
        dest.writeFloat(score);
        dest.writeStringList(tags);
        dest.writeInt(total);
        dest.writeString(vodYear);
        dest.writeString(vodArea);
    }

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
    }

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
