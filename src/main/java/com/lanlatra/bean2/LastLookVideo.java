/*
 * A mutable recently-watched entry: videoId kept as a string, videoName, the episode position and
 * name, and the play progress and update time as longs. Every field has a plain getter and setter
 * with no checks, so units and ranges are up to the caller.
 */
package com.lanlatra.bean2;

/**
 * 最近观看：影片、集数与播放进度
 */
public class LastLookVideo {
    private String videoId;
    private String videoName;
    private int episodePos;
    private String episodeName;
    private long playProgress;
    private long updateTime;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getEpisodePos() {
        return episodePos;
    }

    public void setEpisodePos(int episodePos) {
        this.episodePos = episodePos;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public long getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(long playProgress) {
        this.playProgress = playProgress;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
