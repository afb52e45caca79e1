/*
 * Extends a simple video with its creation time, kept as the string exactly as received.
 */
package com.lanlatra.video.modules.index.bean2;

import com.lanlatra.bean2.SimpleVideo;

/**
 * 猜你喜欢的影片；createdAt 用来请求下一页。
 */
public class HomeRecommendSimpleVideo extends SimpleVideo {
    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }
}
