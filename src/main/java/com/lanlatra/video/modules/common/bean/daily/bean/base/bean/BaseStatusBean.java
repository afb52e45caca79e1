/*
 * Read-only holder; callers give status values their meaning, and both ints read 0 until filled.
 */
package com.lanlatra.video.modules.common.bean.daily.bean.base.bean;

/**
 * 操作结果：状态与当前积分。
 */
public class BaseStatusBean {
    private int status;
    private int score;

    public int getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }
}
