/*
 * A full-screen black overlay that a video controller hosts as a control component and shows when
 * playback completes. It appears only when the host activity reports a room master and auto-play
 * does not go on to a next episode. attach must run first, since the wrapper it stores drives
 * retry, lock checks and cutout padding. Player-state changes choose which of the two back buttons
 * is shown. Every play state other than completion hides the overlay again.
 */
package com.lanlatra.video.modules.room.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules_player.R
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.showToast

@SuppressLint("ViewConstructor")
class CompleteVideoControllerView(private val titleView: TitleVideoControllerView) :
    FrameLayout(titleView.context), IControlComponent {

    /**
     * Set by attach and null until then, so a retry click before attaching does nothing, while the
     * full-screen branch below would throw.
     */
    private var controlWrapper: ControlWrapper? = null
    /**
     * backImage is shown in full screen and backImage2 in every other player state; both run
     * onBackClick.
     */
    private val backImage: ImageView
    private val backImage2: ImageView

    init {
        // Starts hidden; only the completion branch of onPlayStateChanged makes it visible.
        isVisible = false
        LayoutInflater.from(context).inflate(R.layout.layout_complete_video_controller, this, true)

        findViewById<View>(R.id.ll_retry).setOnClickListener { onRetryClick(it) }

        // A clickable view takes touches itself, so taps on the black overlay do not reach views
        // beneath it.
        isClickable = true
        setBackgroundColor(Color.BLACK)


        backImage = findViewById(R.id.iv_back)
        backImage2 = findViewById(R.id.iv_back2)

        val onClickListener = View.OnClickListener { onBackClick(it) }
        backImage.setOnClickListener(onClickListener)
        backImage2.setOnClickListener(onClickListener)

    }

    private fun onRetryClick(view: View) {
        // Passes true to replay, where the error overlay passes false; the overlay is hidden again
        // by the next non-completion play state.
        controlWrapper?.replay(true)
    }

    private fun onBackClick(view: View) {
        // Finds the Activity behind this view's context and forwards the back action to it.
        ActivityUtils.getActivityByContext(context, Activity::class.java).onBackPressed()
    }

    /**
     * Returns true when the auto-play setting is on and a next episode exists. The "next episode"
     * toast is skipped when isNeedScore is true, but the result is still true.
     */
    private fun tryAutoPlayNext(): Boolean {
        // The auto-play flag comes from persistent storage; when it is off, the caller shows the
        // overlay.
        if (!titleView.mAutoResumePlayer) {
            return false
        }
        // Reading this property calls bottomController.playNext(), so each call consults the
        // bottom controller again.
        val hasNextEpisode = titleView.hasNextEpisode
        if (hasNextEpisode) {
            if (!titleView.isNeedScore) {
                context.showToast("自动为你播放下一集")
            }
        } else {
            context.showToast("已播放完成")
        }
        // Example: auto-play on and no next episode gives a toast and false, so onPlayStateChanged
        // shows the overlay; with a next episode it returns true and the overlay stays hidden.
        return hasNextEpisode
    }


    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation) {

    }

    override fun onPlayerStateChanged(playerState: Int) {
        if (controlWrapper?.isLocked == true) { //锁屏状态下不隐藏
            return
        }
        when (playerState) {
            VideoView.PLAYER_FULL_SCREEN -> {
                backImage.isVisible = true
                backImage2.isVisible = false
                // controlWrapper must be attached here, because of the !! dereference.
                val hasCutout = controlWrapper!!.hasCutout()
                if (hasCutout) {
                    val cutoutHeight = controlWrapper!!.getCutoutHeight()
                    // Pads left and right by the cutout height, for example 80 px on each side, so
                    // the content clears a display cutout in landscape.
                    setPadding(cutoutHeight, 0, cutoutHeight, 0)
                } else {
                    setPadding(0, 0, 0, 0)
                }
            }
            else -> {
                backImage.isVisible = false
                backImage2.isVisible = true
                setPadding(0, 0, 0, 0)
            }
        }
    }

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            VideoView.STATE_PLAYBACK_COMPLETED -> {
                //非房主永远是观看状态
                if (ActivityUtils.getActivityByContext(context, PlayerRoomDetailActivity::class.java).isRoomMaster()) {
                    if (!tryAutoPlayNext()) {
                        isVisible = true
                        // Raises the overlay above its sibling controller views in the same
                        // parent.
                        bringToFront()
                    }
                }
            }
            else -> isVisible = false
        }
    }

    override fun setProgress(duration: Int, position: Int) {

    }

    override fun onLockStateChanged(isLocked: Boolean) {

    }
}
