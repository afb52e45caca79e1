/*
 * Read-only holder with no setters; unfilled type and score read as 0.
 */
package com.lanlatra.video.modules.common.bean;

/**
 * 积分兑换皮肤的结果：兑换的皮肤类型与剩余积分。
 */
public class SkinTypesBean {
    private int type;
    private int score;

    public int getType() {
        return type;
    }

    public int getScore() {
        return score;
    }
}
