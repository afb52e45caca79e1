/*
 * Process-wide main-thread handler. remove cancels only posts of the same Runnable instance, so
 * callers must keep the object they posted.
 */
package com.lanlatra.basic.util

import android.os.Handler
import android.os.Looper

/** 主线程 Handler */
object MainHandler {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun remove(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
