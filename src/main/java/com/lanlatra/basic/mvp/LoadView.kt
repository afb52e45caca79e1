/*
 * Loading-state callbacks whose default bodies do nothing, so an implementer overrides only the
 * ones it needs.
 */
package com.lanlatra.basic.mvp

/**
 * 加载状态回调，默认什么都不做；why 是调用方带的标记，可为空。
 */
interface LoadView {

    fun showLoading(why: Any? = null) {}

    fun hideLoading(why: Any? = null) {}

    /**
     * 开始一次加载：界面进入加载状态
     */
    fun onLoadStart(why: Any? = null) {}

    fun onLoadError(error: Throwable?, why: Any? = null) {}
}
