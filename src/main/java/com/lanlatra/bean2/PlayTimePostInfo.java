/*
 * Write-only pair of a package name and an int play time; it has setters but no getters.
 */
package com.lanlatra.bean2;

/**
 * 上报播放时长时参与签名的内容。
 */
public class PlayTimePostInfo {
    private String packageName;
    private int playTime;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
