/*
 * Carries what one activity report returns: the points score and the message that AdActivityDialog
 * shows as a toast.
 */
package com.lanlatra.video.modules.index.bean2;

/**
 * 活动上报结果：本次得到的积分与提示。
 */
public class ActivityReportResult {
    private int score;
    private String message;

    public int getScore() {
        return score;
    }

    public String getMessage() {
        return message;
    }
}
