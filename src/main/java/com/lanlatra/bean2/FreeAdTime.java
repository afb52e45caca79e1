/*
 * Wraps one read-only long timestamp, which is 0 when unset.
 */
package com.lanlatra.bean2;

/**
 * 免广告截止时间。
 */
public class FreeAdTime {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
