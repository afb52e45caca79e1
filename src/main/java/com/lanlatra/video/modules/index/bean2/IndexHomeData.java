/*
 * One channel's home page: its video columns and banners. HomeFragment reads columnList to build a
 * heading and a list for each column.
 */
package com.lanlatra.video.modules.index.bean2;

import com.lanlatra.bean.DefaultBannerData;

import java.util.List;

/**
 * 一个频道的首页：栏目与轮播图。
 */
public class IndexHomeData {
    private List<IndexHomeVideoColumn> columnList;
    private List<DefaultBannerData> bannerList;

    public List<IndexHomeVideoColumn> getColumnList() {
        return columnList;
    }

    /**
     * Unlike IndexHomeRecommendData, this bean has setters, so callers can build or replace a
     * channel's data. columnList may still be null, and HomeFragment allows for that.
     */
    public void setColumnList(List<IndexHomeVideoColumn> columnList) {
        this.columnList = columnList;
    }

    public List<DefaultBannerData> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<DefaultBannerData> bannerList) {
        this.bannerList = bannerList;
    }
}
