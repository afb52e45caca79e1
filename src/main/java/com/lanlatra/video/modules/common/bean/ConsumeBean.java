/*
 * Read-only holder with no setters or constructor arguments; fields are filled from outside, and
 * an unfilled int reads as 0.
 */
package com.lanlatra.video.modules.common.bean;

/**
 * 消费积分的结果：消费的对象、类型与剩余积分。
 */
public class ConsumeBean {
    private int handleId;
    private int type;
    private int score;

    public int getHandleId() {
        return handleId;
    }

    public int getType() {
        return type;
    }

    public int getScore() {
        return score;
    }
}
