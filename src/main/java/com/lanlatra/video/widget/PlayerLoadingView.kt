package com.lanlatra.video.widget

import android.content.Context
import android.widget.ProgressBar
import com.dueeeke.videoplayer.player.VideoView

/** 缓冲中的转圈 */
class PlayerLoadingView(context: Context) : PlayerStateOverlay(context, VideoView.STATE_BUFFERING, ProgressBar(context))
