package com.lanlatra.basic.config

import com.lanlatra.basic.R
import com.lanlatra.basic.app.App

/**
 * 接口地址。所有地址都基于一个服务器地址：资源 api_base_url，运行时可通过 baseUrl 修改。
 */
object URLConfig {
    private var base: String? = null

    @JvmStatic
    var baseUrl: String
        get() = base ?: App.getInstance().getString(R.string.api_base_url)
        set(value) {
            base = value
        }

    val URL_BASE: String get() = baseUrl
    val URL_API: String get() = "${baseUrl}api/"
    val URL_API_V2: String get() = "${baseUrl}api/v2/"
    val URL_API_STATIC: String get() = "${baseUrl}static/"
    val URL_API_STATS: String get() = "${baseUrl}stats/"
    val URL_API_STORE: String get() = "${baseUrl}store/"
    val URL_API_SYSTEM: String get() = "${baseUrl}system/"
    val URL_UPDATE: String get() = "${baseUrl}update/"

    /** 主地址与备用地址：请求失败时切换到备用地址重试一次 */
    @JvmStatic
    fun getMainUrl(): String = URL_API

    @JvmStatic
    fun getSecondUrl(): String = URL_API_V2

    @JvmField
    var mainBackupUrl: String? = null

    @JvmField
    var secondBackupUrl: String? = null

    @JvmField
    @Volatile
    var mainBackupUsed = false

    @JvmField
    @Volatile
    var secondBackupUsed = false

    /** 该地址的响应时间不用于校准本地时间（为空时都校准） */
    @JvmStatic
    var timeExcludedUrl: String = ""
}
