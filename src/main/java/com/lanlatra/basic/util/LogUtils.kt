/*
 * Holds the one log tag shared across the app's logging.
 */
package com.lanlatra.basic.util

object LogUtils {
    const val TAG = "Lanlatra"
}
