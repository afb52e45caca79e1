/*
 * Stand-in for DKVideoPlayer (dkplayer-java): the player operations a controller may call.
 */
package com.dueeeke.videoplayer.controller;

public interface MediaPlayerControl {

    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    int getBufferedPercentage();

    void startFullScreen();

    void stopFullScreen();

    boolean isFullScreen();

    void setSpeed(float speed);

    float getSpeed();

    void replay(boolean resetPosition);
}
