/*
 * One playback line with its name, code and episode list, passed between components as a
 * Parcelable. The episode count and the last index come from the list, and a null list counts as
 * empty. Parcelling writes name, code, index and currentSerial before the episode list. The Parcel
 * constructor reads them back in that order and then renumbers each episode by its list position.
 */
package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一条播放线路：名称、线路代码与其剧集。
 */
public class VideoLine implements Parcelable {
    private String name;
    private String code;
    /** 在影片线路中的下标 */
    private int index;
    private List<VideoEpisode> episodes;
    /** 当前播放的集数 */
    private int currentSerial;

    public VideoLine() {
    }

    /**
     * Leaves index and currentSerial at 0; callers set them afterwards with the setters.
     */
    public VideoLine(String name, String code, List<VideoEpisode> episodes) {
        this.name = name;
        this.code = code;
        this.episodes = episodes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public List<VideoEpisode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<VideoEpisode> episodes) {
        this.episodes = episodes;
    }

    public int getEpisodeCount() {
        // A null episode list counts as zero episodes.
        return episodes == null ? 0 : episodes.size();
    }

    /** 最后一集的下标，没有剧集时为 -1 */
    public int getMaxEpisodeIndex() {
        // With 3 episodes this returns 2; with none it returns 0 - 1 = -1.
        return getEpisodeCount() - 1;
    }

    public int getCurrentSerial() {
        return currentSerial;
    }

    public void setCurrentSerial(int currentSerial) {
        this.currentSerial = currentSerial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(index);
        dest.writeInt(currentSerial);
        // Episodes are written last with writeTypedList, matching createTypedArrayList with
        // VideoEpisode.CREATOR in the constructor.
        dest.writeTypedList(episodes);
    }

    protected VideoLine(Parcel in) {
        name = in.readString();
        code = in.readString();
        index = in.readInt();
        currentSerial = in.readInt();
        episodes = in.createTypedArrayList(VideoEpisode.CREATOR);
        // Each episode's index is set to its list position after reading, so the first episode
        // gets 0 and the last gets size - 1.
        for (int i = 0; i < episodes.size(); i++) {
            episodes.get(i).setIndex(i);
        }
    }

    public static final Creator<VideoLine> CREATOR = new Creator<VideoLine>() {
        @Override
        public VideoLine createFromParcel(Parcel source) {
            return new VideoLine(source);
        }

        @Override
        public VideoLine[] newArray(int size) {
            return new VideoLine[size];
        }
    };
}
