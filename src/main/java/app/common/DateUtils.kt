package app.common

import com.lanlatra.basic.util.TimeUtil

/**
 * 日期工具
 */
object DateUtils {
    /** 今天的日期，如 2024-06-01 */
    fun getToday(): String = TimeUtil.format(System.currentTimeMillis(), "yyyy-MM-dd")
}
