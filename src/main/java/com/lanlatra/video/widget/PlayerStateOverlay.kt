/*
 * Video player control component that wraps one content view centered in a frame. It starts hidden
 * and is visible only while the play state equals shownIn; every other play state hides it again.
 */
package com.lanlatra.video.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent

/** 只在某个播放状态下显示的居中浮层 */
abstract class PlayerStateOverlay(context: Context, private val shownIn: Int, content: View) :
    FrameLayout(context), IControlComponent {
    init {
        addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = GONE
    }

    /**
     * The controller, progress, lock and visibility callbacks do nothing, so only play state
     * changes affect the overlay.
     */
    override fun attach(controlWrapper: ControlWrapper) {}

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        visibility = if (playState == shownIn) VISIBLE else GONE
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
