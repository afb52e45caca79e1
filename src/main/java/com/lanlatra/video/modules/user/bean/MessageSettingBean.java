/*
 * Exposes a single read-only integer switch for the notification settings.
 */
package com.lanlatra.video.modules.user.bean;

/**
 * 通知设置：moreSwitch 为 1 时推送全部影片的更新。
 */
public class MessageSettingBean {
    private int moreSwitch;

    public int getMoreSwitch() {
        return moreSwitch;
    }
}
