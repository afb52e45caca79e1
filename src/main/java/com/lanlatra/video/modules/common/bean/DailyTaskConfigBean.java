/*
 * Holds only the list; getScores returns null if the list was never filled.
 */
package com.lanlatra.video.modules.common.bean;

import java.util.List;

/**
 * 签到配置：连续签到第 N 天得到的积分。
 */
public class DailyTaskConfigBean {
    private List<Integer> scores;

    public List<Integer> getScores() {
        return scores;
    }
}
