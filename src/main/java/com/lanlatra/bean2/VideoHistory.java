/*
 * Holds one playback position for a video, its vodId, chosen line, serial and duration, through
 * getters only; VideoHistoryDetail adds display fields on top.
 */
package com.lanlatra.bean2;

/**
 * Watch-history record filled by Gson.
 */
public class VideoHistory {

    private long duration;
    private int id;
    private int serial;
    private int vodId;
    private int playLine;
    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public int getSerial() {
        return serial;
    }

    public int getVodId() {
        return vodId;
    }

    public int getPlayLine() {
        return playLine;
    }
}
