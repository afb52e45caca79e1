/*
 * Queues work on the main looper, even when called from the main thread.
 */
package com.lanlatra.basic.util

import android.os.Handler
import android.os.Looper

object ThreadUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 在主线程执行 */
    @JvmStatic
    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }
}
