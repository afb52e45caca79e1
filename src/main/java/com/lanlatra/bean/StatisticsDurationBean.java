/*
 * Keeps one duration per date in insertion order; each put also replaces allDuration, so it holds
 * the last value put rather than a sum, and it is null before any put.
 */
package com.lanlatra.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 累计的使用时长（毫秒）：按日期记，allDuration 为最近一次记下的累计值。
 */
public class StatisticsDurationBean {
    private final Map<String, Long> durations = new LinkedHashMap<>();
    private Long allDuration;

    public Long getAllDuration() {
        return allDuration;
    }

    public void put(String date, Long duration) {
        durations.put(date, duration);
        allDuration = duration;
    }
}
