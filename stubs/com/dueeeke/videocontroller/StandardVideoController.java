/*
 * Stand-in for DKVideoPlayer (dkplayer-ui) StandardVideoController: a FrameLayout over the
 * VideoView holding the control components. It passes the play and player states to them, shows
 * and hides them (a single tap toggles, they fade out after 4 s), and reports the progress every
 * second while playing.
 */
package com.dueeeke.videocontroller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.controller.IVideoController;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;
import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.List;

public class StandardVideoController extends FrameLayout implements IVideoController {
    private static final int FADE_OUT_MS = 4000;
    private static final int PROGRESS_MS = 1000;

    private final List<IControlComponent> mComponents = new ArrayList<>();
    private final GestureDetector mGestureDetector;
    private ControlWrapper mControlWrapper;
    private boolean mShowing;
    private boolean mProgressRunning;
    private int mPlayState = VideoView.STATE_IDLE;
    private int mPlayerState = VideoView.PLAYER_NORMAL;
    private boolean mCanChangePosition = true;
    private boolean mCanFastForward = true;
    /** A drag or long press in progress: the position it seeks to, or the speed to go back to. */
    private long mSeekTarget = -1;
    private long mSeekStart;
    private float mSpeedBeforeFastForward = -1f;
    private boolean mEnableInNormal;

    private final Runnable mFadeOut = this::hide;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            if (!mProgressRunning || mControlWrapper == null) {
                return;
            }
            int duration = (int) mControlWrapper.getDuration();
            int position = (int) mControlWrapper.getCurrentPosition();
            for (IControlComponent component : new ArrayList<>(mComponents)) {
                component.setProgress(duration, position);
            }
            if (mControlWrapper.isPlaying()) {
                postDelayed(this, PROGRESS_MS);
            } else {
                mProgressRunning = false;
            }
        }
    };

    public StandardVideoController(Context context) {
        super(context);
        // No onDoubleTap is overridden, so a double tap neither pauses nor resumes here, unlike
        // the library's gesture controller, which toggles play on a double tap.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTapUp(e);
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return StandardVideoController.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Vertical drags are dropped here; the library's gesture controller turns them
                // into brightness changes on the left half and volume changes on the right half.
                if (!mCanChangePosition || mControlWrapper == null || !mControlWrapper.isPlaying()
                        || e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (mSeekTarget < 0) {
                    mSeekStart = mControlWrapper.getCurrentPosition();
                }
                long delta = (long) ((e2.getX() - e1.getX()) / Math.max(getWidth(), 1) * 120_000);
                mSeekTarget = Math.max(0, Math.min(mSeekStart + delta, mControlWrapper.getDuration()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                StandardVideoController.this.onLongPress(e);
            }
        });
    }

    /** Called by VideoView.setVideoController: the components reach the player through a new wrapper. */
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        setControlWrapper(new ControlWrapper(mediaPlayer, this));
    }

    public ControlWrapper getControlWrapper() {
        return mControlWrapper;
    }

    /** Replaces the wrapper and attaches every component to it. */
    public void setControlWrapper(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        for (IControlComponent component : mComponents) {
            component.attach(controlWrapper);
        }
    }

    public void addControlComponent(IControlComponent component) {
        mComponents.add(component);
        if (mControlWrapper != null) {
            component.attach(mControlWrapper);
        }
        View view = component.getView();
        if (view != null) {
            addView(view, 0);
        }
    }

    /** Whether a horizontal drag seeks (the full width is two minutes). */
    public void setCanChangePosition(boolean canChangePosition) {
        mCanChangePosition = canChangePosition;
    }

    /** Whether a long press plays at double speed until the finger lifts. */
    public void setCanFastForward(boolean canFastForward) {
        mCanFastForward = canFastForward;
    }

    /** Whether the screen follows the device's orientation; the stand-in never turns it by itself. */
    public void setListenerOrientationChange(boolean listenerOrientationChange) {
    }

    /** Whether the gestures work outside full screen. */
    public void setEnableInNormal(boolean enableInNormal) {
        mEnableInNormal = enableInNormal;
    }

    /** Whether to stop before playing and warn of mobile data; the stand-in fetches nothing, so never. */
    public boolean showNetWarning() {
        return false;
    }

    public void setPlayState(int playState) {
        mPlayState = playState;
        for (IControlComponent component : new ArrayList<>(mComponents)) {
            component.onPlayStateChanged(playState);
        }
        switch (playState) {
            case VideoView.STATE_PLAYING:
                startProgress();
                break;
            case VideoView.STATE_IDLE:
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                stopProgress();
                stopFadeOut();
                if (mShowing) {
                    setShowing(false);
                }
                break;
            default:
                break;
        }
    }

    public void setPlayerState(int playerState) {
        mPlayerState = playerState;
        for (IControlComponent component : new ArrayList<>(mComponents)) {
            component.onPlayerStateChanged(playerState);
        }
    }

    @Override
    public int getPlayState() {
        return mPlayState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPlayerState != VideoView.PLAYER_FULL_SCREEN && !mEnableInNormal) {
            return super.onTouchEvent(event);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mSeekTarget >= 0) {
                mControlWrapper.seekTo(mSeekTarget);
                mSeekTarget = -1;
            }
            if (mSpeedBeforeFastForward > 0) {
                mControlWrapper.setSpeed(mSpeedBeforeFastForward);
                mSpeedBeforeFastForward = -1f;
            }
        }
        return handled;
    }

    protected void onTapUp(MotionEvent e) {
    }

    /** A single tap shows or hides the controls while a video is loaded. */
    protected boolean onSingleTapConfirmed(MotionEvent e) {
        if (mControlWrapper != null) {
            mControlWrapper.toggleShowStateInPlaybackState();
        }
        return true;
    }

    protected void onLongPress(MotionEvent e) {
        if (mCanFastForward && mControlWrapper != null && mControlWrapper.isPlaying()) {
            mSpeedBeforeFastForward = mControlWrapper.getSpeed();
            mControlWrapper.setSpeed(mSpeedBeforeFastForward * 2);
        }
    }

    @Override
    public void show() {
        if (!mShowing) {
            setShowing(true);
        }
        startFadeOut();
    }

    /** Hides the controls, unless a control view keeps them up (VodControlView.isLookVisibility). */
    @Override
    public void hide() {
        stopFadeOut();
        for (IControlComponent component : mComponents) {
            if (component instanceof VodControlView && ((VodControlView) component).isLookVisibility()) {
                return;
            }
        }
        if (mShowing) {
            setShowing(false);
        }
    }

    private void setShowing(boolean showing) {
        mShowing = showing;
        AlphaAnimation anim = showing ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        anim.setDuration(300);
        for (IControlComponent component : new ArrayList<>(mComponents)) {
            component.onVisibilityChanged(showing, anim);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void startFadeOut() {
        removeCallbacks(mFadeOut);
        postDelayed(mFadeOut, FADE_OUT_MS);
    }

    @Override
    public void stopFadeOut() {
        removeCallbacks(mFadeOut);
    }

    /** The stand-in has no lock button. */
    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void startProgress() {
        if (mProgressRunning) {
            return;
        }
        mProgressRunning = true;
        post(mShowProgress);
    }

    @Override
    public void stopProgress() {
        mProgressRunning = false;
        removeCallbacks(mShowProgress);
    }

    @Override
    public boolean hasCutout() {
        return false;
    }

    @Override
    public int getCutoutHeight() {
        return 0;
    }
}
