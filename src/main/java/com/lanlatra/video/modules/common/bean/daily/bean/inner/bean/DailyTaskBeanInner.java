/*
 * Read-only task entry; status is returned as the raw int, so callers compare it with 0, 1 or 2
 * themselves.
 */
package com.lanlatra.video.modules.common.bean.daily.bean.inner.bean;

/**
 * 一个任务：名称、奖励积分、状态（0 未完成，1 可领取，2 已领取）。
 */
public class DailyTaskBeanInner {
    private int id;
    private String name;
    private int score;
    private int status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }
}
