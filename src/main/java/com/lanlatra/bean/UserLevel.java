/*
 * Read-only pair of a level and its minute count, both 0 when unset.
 */
package com.lanlatra.bean;

/**
 * 用户等级：按累计观看分钟数计算。
 */
public class UserLevel {
    private int level;
    private int minutes;

    public int getLevel() {
        return level;
    }

    public int getMinutes() {
        return minutes;
    }
}
