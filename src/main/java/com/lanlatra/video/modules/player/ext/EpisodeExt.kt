package com.lanlatra.video.modules.player.ext

import com.lanlatra.bean2.VideoDetail

/** 选集格子里的集号，两位补零：1 → 01 */
fun formatEpisodeNumber(number: Int): String = number.toString().padStart(2, '0')

/** 第 N 集 */
fun episodeName(number: Int): String = "第${number}集"

/** 选集的排布：0 按集号（综艺以外），1 按标题（综艺） */
val VideoDetail.videoDetailLayoutType: Int
    get() = if (typeName == "综艺") 1 else 0
