/*
 * Stand-in for DKVideoPlayer (dkplayer-java): where VideoView saves and reads the play position of a
 * URL. The forms with a tag (the VideoView's tag) fall back to the forms without one.
 */
package com.dueeeke.videoplayer.player;

public abstract class ProgressManager {

    public void saveProgress(String url, long progress) {
    }

    public long getSavedProgress(String url) {
        return 0;
    }

    public void saveProgress(String url, Object tag, long progress) {
        saveProgress(url, progress);
    }

    public long getSavedProgress(String url, Object tag) {
        return getSavedProgress(url);
    }
}
