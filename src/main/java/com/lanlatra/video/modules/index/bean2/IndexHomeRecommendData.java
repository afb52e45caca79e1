/*
 * Read-only holder for the recommended home, with banners and columns as received. Either list
 * stays null if the response leaves it out.
 */
package com.lanlatra.video.modules.index.bean2;

import com.lanlatra.bean.DefaultBannerData;

import java.util.List;

/**
 * 首页推荐：轮播图与推荐栏目。
 */
public class IndexHomeRecommendData {
    private List<DefaultBannerData> bannerList;
    private List<IndexHomeVideoColumn> columnList;

    public List<DefaultBannerData> getBannerList() {
        return bannerList;
    }

    public List<IndexHomeVideoColumn> getColumnList() {
        return columnList;
    }
}
