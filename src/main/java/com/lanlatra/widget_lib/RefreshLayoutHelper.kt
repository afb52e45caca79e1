/*
 * Gives a SwipeRefreshLayout one fixed progress color and forwards each pull-to-refresh to the
 * given Kotlin function.
 */
package com.lanlatra.widget_lib

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * 下拉刷新的统一设置。
 */
object RefreshLayoutHelper {
    @JvmStatic
    fun setOnRefreshListener(layout: SwipeRefreshLayout, onRefresh: () -> Unit) {
        layout.setColorSchemeColors(0xFFFF4081.toInt())
        layout.setOnRefreshListener { onRefresh() }
    }
}
