/*
 * Read-only record of one score change; time is in seconds, so it needs multiplying by 1000 for
 * millisecond APIs.
 */
package com.lanlatra.video.modules.common.bean;

/**
 * 积分明细的一条：变动分数、类型文字、时间（秒）。
 */
public class ScoreDetailBean {
    private int score;
    private String type;
    private long time;

    public int getScore() {
        return score;
    }

    public Object getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
