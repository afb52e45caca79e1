package com.lanlatra.basic.mmkv

import android.view.ViewGroup
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.util.JsonUtils
import core.store.Prefs

/**
 * 远程下发的保活配置（Prefs 中的 "Dir.MAP"），cd 为冷却秒数。
 */
class STKeepBean {
    var cd: Long = 0

    /** 保活标记 */
    var tag: String? = null

    /** 保存保活标记 */
    fun saveTag() {
        Prefs.put("Dir.TAG", tag)
    }

    /** 把广告容器标记为第 line 路 */
    fun lineTo(container: ViewGroup, line: Int) {
        container.tag = line
    }

    companion object {
        /** 已保存的配置，没有时为 null */
        @JvmStatic
        fun getInstance(): STKeepBean? =
            Prefs.getString("Dir.MAP")?.let { JsonUtils.fromJson(it, STKeepBean::class.java) }

        /** 保活配置所在的服务器 */
        @JvmStatic
        fun getHost(): String = URLConfig.URL_BASE + "keep"
    }
}
