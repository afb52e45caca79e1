/*
 * A black overlay with a message, a retry button and a back button, shown when the player reports
 * an error. STATE_ERROR brings it to the front, makes it visible and fills in its texts, and
 * STATE_IDLE hides it. Player-state changes pick the back button and the cutout padding in the
 * same way as the completion overlay. attach must run before a retry click or a full-screen
 * change, since both dereference the stored wrapper with !!.
 */
package com.lanlatra.video.modules.room.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.video.modules_player.R
import com.lanlatra.basic.util.ActivityUtils

@SuppressLint("ViewConstructor")
class ErrorVideoControllerView(context: Context, bottomController: RoomBottomController) :
        FrameLayout(context), IControlComponent {

    /**
     * Null until attach; onRetryClick and the full-screen branch use !! on it, so they throw if
     * attach has not run.
     */
    private var controlWrapper: ControlWrapper? = null
    private val messageText: TextView
    private val retryText: TextView
    private val backImage: ImageView
    private val backImage2: ImageView

    init {
        isVisible = false
        LayoutInflater.from(context).inflate(R.layout.layout_error_video_controller, this, true)
        findViewById<View>(R.id.tv_retry).setOnClickListener { onRetryClick(it) }
        // Being clickable makes the overlay consume touches rather than pass them to the player
        // underneath.
        isClickable = true
        setBackgroundColor(Color.BLACK)

        messageText = findViewById(R.id.message)
        retryText = findViewById(R.id.tv_retry)
        backImage = findViewById(R.id.iv_back)
        backImage2 = findViewById(R.id.iv_back2)

        val onClickListener = View.OnClickListener { onBackClick(it) }
        backImage.setOnClickListener(onClickListener)
        backImage2.setOnClickListener(onClickListener)

    }

    private fun onRetryClick(view: View) {
        // Hides itself before replaying with false; it only returns if another STATE_ERROR
        // arrives.
        isVisible = false
        controlWrapper!!.replay(false)
    }

    private fun onBackClick(view: View) {
        ActivityUtils.getActivityByContext(context, Activity::class.java).onBackPressed()
    }

    private fun changeError() {
        // Overwrites whatever text the layout supplied, each time an error is shown.
        messageText.text = "出错了，请重试"
        retryText.text = "重 试"
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }


    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation) {

    }

    override fun onPlayerStateChanged(playerState: Int) {
        when (playerState) {
            VideoView.PLAYER_FULL_SCREEN -> {
                backImage.isVisible = true
                backImage2.isVisible = false
                val hasCutout = controlWrapper!!.hasCutout()
                if (hasCutout) {
                    val cutoutHeight = controlWrapper!!.getCutoutHeight()
                    // For example, a cutout height of 60 gives 60 px of padding on the left and
                    // right in full screen.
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
            VideoView.STATE_ERROR -> {
                bringToFront()
                isVisible = true
                changeError()
            } VideoView.STATE_IDLE -> isVisible = false
        }
    }

    override fun setProgress(duration: Int, position: Int) {

    }

    override fun onLockStateChanged(isLocked: Boolean) {

    }
}
