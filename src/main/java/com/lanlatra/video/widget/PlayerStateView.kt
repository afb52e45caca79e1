/*
 * Builds the label from the video view's context, so the overlay needs nothing else from the
 * VideoView.
 */
package com.lanlatra.video.widget

import android.widget.TextView
import com.dueeeke.videoplayer.player.VideoView

/** 准备中的提示层：准备时显示“加载中…”，开始播放后隐藏 */
class PlayerStateView(videoView: VideoView<*>) : PlayerStateOverlay(
    videoView.context, VideoView.STATE_PREPARING,
    TextView(videoView.context).apply {
        text = "加载中…"
        setTextColor(0xFFFFFFFF.toInt())
    }
)
