/*
 * Wraps a list of video ids; the list stays null until it is assigned.
 */
package com.lanlatra.video.modules.user.bean;

import java.util.List;

/**
 * 关注（追剧）的影片 id。
 */
public class WatchVideoIds {
    private List<Integer> ids;

    public List<Integer> getIds() {
        return ids;
    }
}
