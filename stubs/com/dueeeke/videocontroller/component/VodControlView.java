/*
 * Stand-in for DKVideoPlayer (dkplayer-ui) VodControlView: the bottom bar of a video on demand —
 * play button, time, seek bar, full-screen button — and a thin progress bar shown while the bar is
 * hidden. A subclass's getLayoutId() layout is inflated into it and may carry these views under the
 * library's ids (iv_play, curr_time, seekBar, total_time, fullscreen, bottom_container,
 * bottom_progress); views it lacks are built here.
 */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

public class VodControlView extends FrameLayout implements IControlComponent, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    protected ControlWrapper mControlWrapper;
    protected TextView mTotalTime;
    protected TextView mCurrTime;
    protected ImageView mFullScreen;
    protected LinearLayout mBottomContainer;
    protected SeekBar mVideoProgress;
    protected ProgressBar mBottomProgress;
    protected ImageView mPlayButton;
    protected boolean mIsDragging;
    protected boolean mIsShowBottomProgress = true;

    public VodControlView(Context context) {
        super(context);
        setVisibility(GONE);
        int layoutId = getLayoutId();
        // With the default 0 nothing is inflated and every view is built in code below, whereas
        // the library's VodControlView always inflates its own bar layout.
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        mBottomContainer = find("bottom_container");
        if (mBottomContainer == null) {
            mBottomContainer = new LinearLayout(context);
            mBottomContainer.setOrientation(LinearLayout.HORIZONTAL);
            mBottomContainer.setGravity(Gravity.CENTER_VERTICAL);
            addView(mBottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
        mPlayButton = find("iv_play");
        if (mPlayButton == null) {
            mPlayButton = new ImageView(context);
            mBottomContainer.addView(mPlayButton);
        }
        mCurrTime = find("curr_time");
        if (mCurrTime == null) {
            mCurrTime = new TextView(context);
            mBottomContainer.addView(mCurrTime);
        }
        mVideoProgress = find("seekBar");
        if (mVideoProgress == null) {
            mVideoProgress = new SeekBar(context);
            mBottomContainer.addView(mVideoProgress, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        mTotalTime = find("total_time");
        if (mTotalTime == null) {
            mTotalTime = new TextView(context);
            mBottomContainer.addView(mTotalTime);
        }
        mFullScreen = find("fullscreen");
        if (mFullScreen == null) {
            mFullScreen = new ImageView(context);
            mBottomContainer.addView(mFullScreen);
        }
        mBottomProgress = find("bottom_progress");
        if (mBottomProgress == null) {
            mBottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            addView(mBottomProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
        mBottomContainer.setVisibility(GONE);
        mBottomProgress.setVisibility(GONE);
        mVideoProgress.setMax(1000);
        mBottomProgress.setMax(1000);
        mPlayButton.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        mVideoProgress.setOnSeekBarChangeListener(this);
    }

    /** A layout to inflate into the bar; 0 keeps the bar built here. */
    protected int getLayoutId() {
        return 0;
    }

    /** While true the controller does not hide the controls. */
    public boolean isLookVisibility() {
        return false;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (isVisible) {
            mBottomContainer.setVisibility(VISIBLE);
            if (anim != null) {
                mBottomContainer.startAnimation(anim);
            }
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(GONE);
            }
        } else {
            mBottomContainer.setVisibility(GONE);
            if (anim != null) {
                mBottomContainer.startAnimation(anim);
            }
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                break;
            case VideoView.STATE_START_ABORT:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_ERROR:
                setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                mPlayButton.setSelected(true);
                if (mIsShowBottomProgress) {
                    if (mControlWrapper != null && mControlWrapper.isShowing()) {
                        mBottomProgress.setVisibility(GONE);
                        mBottomContainer.setVisibility(VISIBLE);
                    } else {
                        mBottomContainer.setVisibility(GONE);
                        mBottomProgress.setVisibility(VISIBLE);
                    }
                } else {
                    mBottomContainer.setVisibility(GONE);
                }
                setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton.setSelected(false);
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                mPlayButton.setSelected(mControlWrapper != null && mControlWrapper.isPlaying());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mFullScreen.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
    }

    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }
        if (duration > 0) {
            mVideoProgress.setEnabled(true);
            int pos = (int) (position * 1.0 / duration * mVideoProgress.getMax());
            mVideoProgress.setProgress(pos);
            mBottomProgress.setProgress(pos);
        } else {
            mVideoProgress.setEnabled(false);
        }
        if (mControlWrapper != null) {
            int percent = mControlWrapper.getBufferedPercentage();
            int secondary = percent >= 95 ? mVideoProgress.getMax() : percent * 10;
            mVideoProgress.setSecondaryProgress(secondary);
            mBottomProgress.setSecondaryProgress(secondary);
        }
        mTotalTime.setText(PlayerUtils.stringForTime(duration));
        mCurrTime.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onClick(View v) {
        if (mControlWrapper == null) {
            return;
        }
        if (v == mFullScreen) {
            mControlWrapper.toggleFullScreen();
        } else if (v == mPlayButton) {
            mControlWrapper.togglePlay();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mControlWrapper != null) {
            long position = mControlWrapper.getDuration() * progress / seekBar.getMax();
            mCurrTime.setText(PlayerUtils.stringForTime((int) position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        if (mControlWrapper != null) {
            mControlWrapper.stopProgress();
            mControlWrapper.stopFadeOut();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mControlWrapper != null) {
            long position = mControlWrapper.getDuration() * seekBar.getProgress() / seekBar.getMax();
            mControlWrapper.seekTo(position);
            mControlWrapper.startProgress();
            mControlWrapper.startFadeOut();
        }
        mIsDragging = false;
    }
}
