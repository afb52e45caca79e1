/*
 * Runs after the screenshot has been saved: it shows the success toast, then reports the share
 * through VideoShareCallback.popularizeShareStatistics.
 */
package com.lanlatra.video.modules.player.utils

import android.content.Context

import com.lanlatra.basic.util.showToast
import com.lanlatra.video.modules_player.R

internal class SaveScreenshotCallback(
    private val context: Context,
    private val owner: VideoShareCallback
) : () -> Unit {

    override fun invoke() {
        showSaveSuccess()
    }

    private fun showSaveSuccess() {
        context.showToast(R.string.save_screenshot_success)
        owner.popularizeShareStatistics()
    }
}
