/*
 * Reads the status bar height and switches the colour of the status bar icons.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window

object StatusBarUtil {

    /**
     * 状态栏高度（px），context 为空时为 0
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        // Looks up the framework dimen by name; 0 means the system does not define it.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /**
     * 浅色模式：状态栏上用深色图标（API 23 起）
     */
    @JvmStatic
    fun setLightMode(window: Window, light: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // Only the light-status-bar bit is set or cleared, and all other visibility flags are
            // kept. Below API 23 nothing changes.
            decorView.systemUiVisibility = if (light) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
