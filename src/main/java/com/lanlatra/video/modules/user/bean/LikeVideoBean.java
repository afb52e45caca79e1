/*
 * Holds one video entry as read-only fields. id and vodId are separate values: FilmDetailActivity
 * submits vodId values, while SelectedVideoAdapter tracks selection by id.
 */
package com.lanlatra.video.modules.user.bean;

/**
 * 喜欢/收藏的视频。
 */
public class LikeVideoBean {
    private int id;
    private int vodId;
    private String vodName;
    private String vodPic;
    private double score;
    private int vodSerial;
    private int vodTotal;
    private int vodIsend;

    public int getId() {
        return id;
    }

    public int getVodId() {
        return vodId;
    }

    public String getVodName() {
        return vodName;
    }

    public String getVodPic() {
        return vodPic;
    }

    public double getScore() {
        return score;
    }

    public int getVodSerial() {
        return vodSerial;
    }

    public int getVodTotal() {
        return vodTotal;
    }

    public int getVodIsend() {
        return vodIsend;
    }
}
