/*
 * Supplies a new VideoShareCallbackV2 each time it is invoked, for use as a lazy initializer.
 */
package com.lanlatra.video.modules.player.fragment

import com.lanlatra.video.modules.player.utils.VideoShareCallbackV2

internal object ShareCallbackFactory : () -> VideoShareCallbackV2 {
    override fun invoke(): VideoShareCallbackV2 {
        return VideoShareCallbackV2()
    }
}
