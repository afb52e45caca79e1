/*
 * Stand-in for DKVideoPlayer (dkplayer-java): joins the player and its controller for the
 * components, which reach both through it.
 */
package com.dueeeke.videoplayer.controller;

import com.dueeeke.videoplayer.player.VideoView;

public class ControlWrapper {
    private final MediaPlayerControl mPlayerControl;
    private final IVideoController mController;

    public ControlWrapper(MediaPlayerControl playerControl, IVideoController controller) {
        mPlayerControl = playerControl;
        mController = controller;
    }

    public void start() {
        mPlayerControl.start();
    }

    public void pause() {
        mPlayerControl.pause();
    }

    public long getDuration() {
        return mPlayerControl.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayerControl.getCurrentPosition();
    }

    public void seekTo(long pos) {
        mPlayerControl.seekTo(pos);
    }

    public boolean isPlaying() {
        return mPlayerControl.isPlaying();
    }

    public int getBufferedPercentage() {
        return mPlayerControl.getBufferedPercentage();
    }

    public boolean isFullScreen() {
        return mPlayerControl.isFullScreen();
    }

    public void setSpeed(float speed) {
        mPlayerControl.setSpeed(speed);
    }

    public float getSpeed() {
        return mPlayerControl.getSpeed();
    }

    public void replay(boolean resetPosition) {
        mPlayerControl.replay(resetPosition);
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public void toggleFullScreen() {
        // The stub only starts or stops full screen; the library's wrapper takes the activity and
        // also turns it to landscape or back to portrait.
        if (isFullScreen()) {
            mPlayerControl.stopFullScreen();
        } else {
            mPlayerControl.startFullScreen();
        }
    }

    public void startFadeOut() {
        mController.startFadeOut();
    }

    public void stopFadeOut() {
        mController.stopFadeOut();
    }

    public boolean isShowing() {
        return mController.isShowing();
    }

    public boolean isLocked() {
        return mController.isLocked();
    }

    public void startProgress() {
        mController.startProgress();
    }

    public void stopProgress() {
        mController.stopProgress();
    }

    public void hide() {
        mController.hide();
    }

    public void show() {
        mController.show();
    }

    public boolean hasCutout() {
        return mController.hasCutout();
    }

    public int getCutoutHeight() {
        return mController.getCutoutHeight();
    }

    /** Shows or hides the controls, but only once the video is prepared and not ended or failed. */
    public void toggleShowStateInPlaybackState() {
        int state = mController.getPlayState();
        if (state == VideoView.STATE_IDLE || state == VideoView.STATE_ERROR || state == VideoView.STATE_PREPARING
                || state == VideoView.STATE_PLAYBACK_COMPLETED || state == VideoView.STATE_START_ABORT) {
            return;
        }
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }
}
