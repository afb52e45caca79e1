/*
 * Stand-in for DKVideoPlayer (dkplayer-java) VideoView: no decoder or surface; it keeps the play
 * state machine and a play clock. start() goes IDLE → PREPARING → PREPARED → PLAYING, one step per
 * main-thread message; the position runs with SystemClock.uptimeMillis() times the speed while
 * PLAYING and ends in PLAYBACK_COMPLETED at DURATION. A file:// URL or an absolute path whose file
 * is missing ends in STATE_ERROR. Every state goes to the controller (and through it to its
 * components) and to the state listeners.
 */
package com.dueeeke.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoView<P extends AbstractPlayer> extends FrameLayout implements MediaPlayerControl {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int STATE_START_ABORT = 8;

    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    /** Every video plays for 45 minutes here: the stand-in reads no media. */
    public static final long DURATION = 45 * 60 * 1000L;

    /** Told of every play state (STATE_*) and player state (PLAYER_*) change. */
    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private StandardVideoController mVideoController;
    private ProgressManager mProgressManager;
    private String mUrl;
    private int mCurrentPlayState = STATE_IDLE;
    private int mCurrentPlayerState = PLAYER_NORMAL;
    private float mSpeed = 1f;
    /** Position when the clock last stopped or was re-anchored. */
    private long mPosition;
    /** uptimeMillis at which PLAYING last started or was re-anchored. */
    private long mAnchor;
    /** Where the next prepare starts. */
    private long mStartPosition;
    private final Runnable mCompletion = this::checkCompletion;

    public VideoView(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    /** The headers go unused: the stand-in fetches nothing. */
    public void setUrl(String url, Map<String, String> headers) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setProgressManager(ProgressManager progressManager) {
        mProgressManager = progressManager;
    }

    /**
     * Takes only a StandardVideoController, whereas DKVideoPlayer's VideoView accepts any
     * BaseVideoController.
     */
    public void setVideoController(StandardVideoController controller) {
        if (mVideoController != null) {
            removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            if (controller.getParent() != null) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setMediaPlayer(this);
        }
    }

    public StandardVideoController getVideoController() {
        return mVideoController;
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.remove(listener);
    }

    /** From idle (or after an error or completion) prepares the URL; when prepared or paused, plays on. */
    @Override
    public void start() {
        if (mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_ERROR
                || mCurrentPlayState == STATE_START_ABORT) {
            if (mVideoController != null && mVideoController.showNetWarning()) {
                setPlayState(STATE_START_ABORT);
                return;
            }
            if (mStartPosition <= 0 && mProgressManager != null) {
                mStartPosition = Math.max(mProgressManager.getSavedProgress(mUrl, getTag()), 0);
            }
            prepare();
        } else if (mCurrentPlayState == STATE_PLAYBACK_COMPLETED) {
            replay(true);
        } else if (isInPlaybackState() && mCurrentPlayState != STATE_PLAYING) {
            play();
        }
    }

    private void prepare() {
        mHandler.removeCallbacksAndMessages(null);
        mPosition = 0;
        setPlayState(STATE_PREPARING);
        final String url = mUrl;
        mHandler.post(() -> {
            if (url == null || url.isEmpty() || isMissingFile(url)) {
                setPlayState(STATE_ERROR);
                return;
            }
            mPosition = Math.min(mStartPosition, DURATION);
            mStartPosition = 0;
            setPlayState(STATE_PREPARED);
            mHandler.post(() -> {
                if (mCurrentPlayState == STATE_PREPARED) {
                    play();
                }
            });
        });
    }

    private static boolean isMissingFile(String url) {
        String path = null;
        if (url.startsWith("file://")) {
            path = Uri.parse(url).getPath();
        } else if (url.startsWith("/")) {
            path = url;
        }
        return path != null && !new File(path).isFile();
    }

    private void play() {
        mAnchor = SystemClock.uptimeMillis();
        setPlayState(STATE_PLAYING);
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mCurrentPlayState == STATE_PLAYING) {
            long left = (long) ((DURATION - getCurrentPosition()) / mSpeed);
            mHandler.postDelayed(mCompletion, Math.max(left, 0));
        }
    }

    private void checkCompletion() {
        if (mCurrentPlayState != STATE_PLAYING) {
            return;
        }
        if (getCurrentPosition() >= DURATION) {
            mPosition = DURATION;
            if (mProgressManager != null) {
                mProgressManager.saveProgress(mUrl, getTag(), 0);
            }
            setPlayState(STATE_PLAYBACK_COMPLETED);
        } else {
            scheduleCompletion();
        }
    }

    @Override
    public void pause() {
        if (mCurrentPlayState == STATE_PLAYING || mCurrentPlayState == STATE_PREPARED
                || mCurrentPlayState == STATE_BUFFERING || mCurrentPlayState == STATE_BUFFERED) {
            mPosition = getCurrentPosition();
            mHandler.removeCallbacks(mCompletion);
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (isInPlaybackState() && mCurrentPlayState != STATE_PLAYING
                && mCurrentPlayState != STATE_PLAYBACK_COMPLETED) {
            play();
        }
    }

    /** Stops playing, saves the position through the ProgressManager and goes back to idle. */
    public void release() {
        if (mCurrentPlayState == STATE_IDLE) {
            return;
        }
        if (mProgressManager != null && isInPlaybackState()) {
            long position = mCurrentPlayState == STATE_PLAYBACK_COMPLETED ? 0 : getCurrentPosition();
            mProgressManager.saveProgress(mUrl, getTag(), position);
        }
        mHandler.removeCallbacksAndMessages(null);
        mPosition = 0;
        mStartPosition = 0;
        setPlayState(STATE_IDLE);
    }

    @Override
    public void replay(boolean resetPosition) {
        mStartPosition = resetPosition ? 0 : getCurrentPosition();
        prepare();
    }

    @Override
    public void seekTo(long pos) {
        if (!isInPlaybackState()) {
            return;
        }
        mPosition = Math.max(0, Math.min(pos, DURATION));
        mAnchor = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    /** The position the next prepare starts at. */
    public void skipPositionWhenPlay(long position) {
        mStartPosition = position;
    }

    @Override
    public long getCurrentPosition() {
        if (mCurrentPlayState == STATE_PLAYING) {
            long played = (long) ((SystemClock.uptimeMillis() - mAnchor) * mSpeed);
            return Math.min(mPosition + played, DURATION);
        }
        return mPosition;
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? DURATION : 0;
    }

    @Override
    public boolean isPlaying() {
        return mCurrentPlayState == STATE_PLAYING;
    }

    /** The whole video counts as buffered once prepared. */
    @Override
    public int getBufferedPercentage() {
        return isInPlaybackState() ? 100 : 0;
    }

    @Override
    public void setSpeed(float speed) {
        if (mCurrentPlayState == STATE_PLAYING) {
            mPosition = getCurrentPosition();
            mAnchor = SystemClock.uptimeMillis();
        }
        mSpeed = speed;
        scheduleCompletion();
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    public int getCurrentPlayerState() {
        return mCurrentPlayerState;
    }

    /** Full screen: the activity turns to landscape and the controller is told PLAYER_FULL_SCREEN. */
    @Override
    public void startFullScreen() {
        if (mCurrentPlayerState == PLAYER_FULL_SCREEN) {
            return;
        }
        Activity activity = findActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    @Override
    public void stopFullScreen() {
        if (mCurrentPlayerState != PLAYER_FULL_SCREEN) {
            return;
        }
        Activity activity = findActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setPlayerState(PLAYER_NORMAL);
    }

    @Override
    public boolean isFullScreen() {
        return mCurrentPlayerState == PLAYER_FULL_SCREEN;
    }

    /** Leaves full screen if in it; true when the back press was used so. */
    public boolean onBackPressed() {
        if (isFullScreen()) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private boolean isInPlaybackState() {
        return mCurrentPlayState != STATE_ERROR && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING && mCurrentPlayState != STATE_START_ABORT;
    }

    private void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
        for (OnStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayStateChanged(playState);
        }
    }

    private void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
        if (mVideoController != null) {
            mVideoController.setPlayerState(playerState);
        }
        for (OnStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayerStateChanged(playerState);
        }
    }

}
