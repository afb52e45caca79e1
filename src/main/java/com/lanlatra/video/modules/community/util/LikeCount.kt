package com.lanlatra.video.modules.community.util

/**
 * 点赞数：一万以上写成 1.2w
 */
fun Int.likeCountFormat(): String =
    if (this >= 10000) String.format("%.1fw", this / 10000F) else toString()
