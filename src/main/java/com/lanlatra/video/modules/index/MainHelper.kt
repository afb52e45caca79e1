/*
 * Empty hooks the main screen can call on a tab click, on resume and when an interstitial closes.
 * Each one does nothing.
 */
package com.lanlatra.video.modules.index

/**
 * 首页切换标签、恢复显示与插屏关闭时的挂钩。
 */
object MainHelper {
    fun onTabClick(activity: MainActivity) {
    }

    fun onResume(activity: MainActivity) {
    }

    fun onAdClosed(activity: MainActivity, shown: Boolean) {
    }
}
