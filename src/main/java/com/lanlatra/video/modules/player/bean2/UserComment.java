/*
 * Extends Comment with the reviewed video's name and poster, both read-only here.
 */
package com.lanlatra.video.modules.player.bean2;

/**
 * 某个用户的影评，带所评影片的名称与海报。
 */
public class UserComment extends Comment {
    private String vodName;
    private String vodPic;

    public String getVodName() {
        return vodName;
    }

    public String getVodPic() {
        return vodPic;
    }
}
