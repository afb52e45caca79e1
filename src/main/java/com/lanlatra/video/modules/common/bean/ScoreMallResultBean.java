/*
 * Read-only holder with no setters; unfilled pid and score read as 0.
 */
package com.lanlatra.video.modules.common.bean;

/**
 * 商城兑换结果：兑换的商品与剩余积分。
 */
public class ScoreMallResultBean {
    private int pid;
    private int score;

    public int getPid() {
        return pid;
    }

    public int getScore() {
        return score;
    }
}
