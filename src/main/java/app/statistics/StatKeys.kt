package app.statistics

import app.common.DateUtils
import kotlin.math.max

/**
 * 统计用 MMKV 键，以当天日期为前缀
 */
object StatKeys {
    val today: String
        get() = DateUtils.getToday()
    /**
     * These keys take the date once, at initialization, and keep it past midnight. today is
     * re-read on every access.
     */
    private val firstBootKey = today + "-FIRST-BOOT"

    fun getFirstBootKey(): String {
        return firstBootKey
    }

    private val firstBootCountKey = today + "-FIRST-BOOT-COUNT"

    fun getFirstBootCountKey(): String {
        return firstBootCountKey
    }

    private val firstBootDateKey = today + "-FIRST-BOOT-DATE"

    fun getUsageStartKey(): String {
        return firstBootCountKey + "-USAGE-START"
    }

    fun getUsageEndKey(): String {
        return firstBootCountKey + "-USAGE-END"
    }

    fun getUploadKey(): String {
        return firstBootCountKey + "-UPLOAD"
    }

    /**
     * Negative input clamps to 0, and 1,500 ms gives 1.5.
     */
    fun msToSeconds(time: Long): Float {
        return max((time / 1000f), 0f)
    }
}
