/*
 * Stores one offset between the server and device clocks and adds it to every currentTime result.
 * Until the first sync the offset is 0.
 */
package com.lanlatra.basic.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间工具：用服务器响应头中的时间校准本地时间。
 */
object TimeUtil {
    @Volatile
    private var serverOffset = 0L

    /** 记录服务器时间与本地时间的差值 */
    @JvmStatic
    fun syncServerTime(serverTime: Long) {
        // Example: server time 1 000 500 against local time 1 000 000 gives an offset of 500.
        serverOffset = serverTime - System.currentTimeMillis()
    }

    /** 校准后的当前时间（毫秒） */
    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis() + serverOffset

    /** 把毫秒时间戳格式化为日期时间文字 */
    @JvmStatic
    @JvmOverloads
    fun format(time: Long, pattern: String = "yyyy-MM-dd HH:mm"): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}
