/*
 * One activity shown in the activity dialog. isValid compares the current time with the activity's
 * start and end window.
 */
package com.lanlatra.video.modules.index.bean2;

import com.lanlatra.basic.util.TimeUtil;

/**
 * 广告活动弹窗的一项；startTime、endTime 为秒，当前时间在其间才有效。
 */
public class AdActivity {
    private int id;
    private String title;
    private String pic;
    private String url;
    private long startTime;
    private long endTime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public boolean isValid() {
        // The millisecond clock is turned into seconds to match the fields. The window includes
        // startTime and excludes endTime: with start 100 and end 200, now values 100 through 199
        // are valid.
        long now = TimeUtil.currentTime() / 1000;
        return now >= startTime && now < endTime;
    }
}
