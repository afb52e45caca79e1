package com.lanlatra.basic.global

/**
 * 应用与平台编号的简写，分享链接里用作 aid / pid。
 */
object GlobalInfo {
    @JvmStatic
    fun aid(): String = AppConfig.Platform.getAppId()

    @JvmStatic
    fun pid(): String = AppConfig.Platform.getPlatformId()
}
