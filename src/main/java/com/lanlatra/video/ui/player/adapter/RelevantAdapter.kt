package com.lanlatra.video.ui.player.adapter

/**
 * 相关影片，与推荐同样显示。
 */
class RelevantAdapter : RecommendAdapter()
