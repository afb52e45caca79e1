package com.lanlatra.basic.global

import com.lanlatra.basic.R
import com.lanlatra.basic.app.App

/**
 * 渠道号，取自资源 channel。
 */
object ChannelConfig {
    @JvmStatic
    fun getChannel(): String = App.getInstance().getString(R.string.channel)
}
