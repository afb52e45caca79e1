/*
 * Read-only holder for one banner's id, title, picture, linked video id and link; numeric fields
 * that are never filled read as 0.
 */
package com.lanlatra.bean;

/**
 * 轮播图：图片、标题，点击打开影片或链接。
 */
public class DefaultBannerData {
    private int id;
    private String title;
    private String pic;
    private int vodId;
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public int getVodId() {
        return vodId;
    }

    public String getUrl() {
        return url;
    }
}
