/*
 * Holds one like record for a video; only the record id and the video id have getters.
 */
package com.lanlatra.bean2;

/**
 * 点赞（收藏）记录，带点赞时的线路、集数与播放时长。
 */
public class VideoLike {
    private int id;
    private int vodId;
    private int playLine;
    private int serial;
    private long duration;

    public int getId() {
        return id;
    }

    public int getVodId() {
        return vodId;
    }
}
