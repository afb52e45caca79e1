/*
 * Holds whether the current user follows the show, as a plain settable flag.
 */
package com.lanlatra.bean2;

/**
 * 追剧信息。
 */
public class VideoWatchInfo {
    private boolean isFollowed;

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }
}
