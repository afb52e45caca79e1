/*
 * Stand-in for DKVideoPlayer (dkplayer-java): the controller operations a ControlWrapper may call.
 */
package com.dueeeke.videoplayer.controller;

public interface IVideoController {

    void startFadeOut();

    void stopFadeOut();

    boolean isShowing();

    boolean isLocked();

    void startProgress();

    void stopProgress();

    void hide();

    void show();

    boolean hasCutout();

    int getCutoutHeight();

    /** The player's current play state (VideoView.STATE_*). */
    int getPlayState();
}
