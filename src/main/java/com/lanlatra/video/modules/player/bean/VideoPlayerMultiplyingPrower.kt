package com.lanlatra.video.modules.player.bean

/**
 * 倍速选项：显示文字与播放速率
 */
class VideoPlayerMultiplyingPrower(val label: String, val rate: Float)
