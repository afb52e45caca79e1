/*
 * Read-only danmaku record holding its text, the playback progress it is pinned to, videoId,
 * setnumberIndex, a color held as text, and positionType.
 */
package com.lanlatra.bean2;

/**
 * 弹幕：发在某个视频某一集的某个播放进度（秒）上。
 */
public class DanmakuBean {
    private int id;
    private String content;
    private int progress;
    private int videoId;
    private int setnumberIndex;
    private String color;
    private int positionType;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getProgress() {
        return progress;
    }

    public int getVideoId() {
        return videoId;
    }

    public int getSetnumberIndex() {
        return setnumberIndex;
    }

    public String getColor() {
        return color;
    }

    public int getPositionType() {
        return positionType;
    }
}
