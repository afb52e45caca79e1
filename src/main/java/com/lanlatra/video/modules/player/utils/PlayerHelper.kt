/*
 * Keeps a weak reference to the most recently attached player. release releases that player if it
 * is still reachable and then forgets it.
 */
package com.lanlatra.video.modules.player.utils

import com.dueeeke.videoplayer.player.VideoView
import java.lang.ref.WeakReference

/**
 * 当前播放器的登记处：release 时释放登记的播放器
 */
object PlayerHelper {
    private var current: WeakReference<VideoView<*>>? = null

    fun attach(videoView: VideoView<*>) {
        current = WeakReference(videoView)
    }

    fun release() {
        current?.get()?.release()
        current = null
    }
}
