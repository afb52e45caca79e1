/*
 * Adds the video's name and cover picture to a like record so a list row can show them.
 */
package com.lanlatra.bean2;

/**
 * 喜欢列表的一条：记录加上影片名与封面。
 */
public class VideoLikeDetail extends VideoLike {
    private String vodName;
    private String vodPic;

    public String getVodName() {
        return vodName;
    }

    public String getVodPic() {
        return vodPic;
    }
}
