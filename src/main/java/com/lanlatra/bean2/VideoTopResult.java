/*
 * Holds a video's like count and whether the current user has liked it, both freely settable.
 */
package com.lanlatra.bean2;

/**
 * 点赞（顶）信息：点赞数与当前用户是否已点赞。
 */
public class VideoTopResult {
    private int topCount;
    private boolean isTop;

    public int getTopCount() {
        return topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }
}
