/*
 * A schedule entry that extends a simple video with an update time and a remark. ScheduleAdapter
 * shows both strings as they are.
 */
package com.lanlatra.video.modules.index.bean2;

import com.lanlatra.bean2.SimpleVideo;

/**
 * 排期表里的影片：某一天更新的影片，time 为更新时间（如 20:00），remarks 为更新说明（如 更新至第12集）。
 */
public class ScheduleVideo extends SimpleVideo {
    private String time;
    private String remarks;

    public String getTime() {
        return time;
    }

    public String getRemarks() {
        return remarks;
    }
}
