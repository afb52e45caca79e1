/*
 * Holds one selectable film as read-only fields: identity, two name fields, slogan, cover, genre,
 * score and episode progress.
 */
package com.lanlatra.video.modules.room.bean;

/**
 * 放映厅可选影片（影院快选与搜索结果）
 */
public class PlayerRoomVideoBean {
    /**
     * No constructor or setter in this class assigns these fields, so each keeps its Java default
     * (0, 0.0 or null) unless something outside the class fills it.
     */
    private int id;
    private String vodName;
    private String title;
    private String slogan;
    private String cover;
    private String typeName;
    private double score;
    /**
     * 总集数、已更新集数、是否完结（1 完结）
     */
    private int vodTotal;
    private int vodSerial;
    private int vodIsend;

    public int getId() {
        return id;
    }

    public String getVodName() {
        return vodName;
    }

    public String getTitle() {
        return title;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getCover() {
        return cover;
    }

    public String getTypeName() {
        return typeName;
    }

    public double getScore() {
        return score;
    }

    public int getVodTotal() {
        return vodTotal;
    }

    public int getVodSerial() {
        return vodSerial;
    }

    public int getVodIsend() {
        return vodIsend;
    }
}
