/*
 * Read-only holder of sign-in status fields.
 */
package com.lanlatra.video.modules.common.bean;

/**
 * 签到状态：连续签到天数、今天是否已签、当前积分。
 */
public class DailyTaskStatusBean {
    private int days;
    private int isSigned;
    private int score;

    public int getDays() {
        return days;
    }

    /**
     * The flag is stored as an int, and only 1 counts as signed, so 0, 2 or any other value reads
     * as false.
     */
    public boolean isSigned() {
        return isSigned == 1;
    }

    public int getScore() {
        return score;
    }
}
