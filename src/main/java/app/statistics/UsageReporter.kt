/*
 * Turns the stored video play time into whole minutes and uploads it for a logged-in user. Each
 * lifecycle hook calls the same flush.
 */
package app.statistics

import app.playtime.fetchUserLevel
import app.playtime.uploadPlayTime
import com.lanlatra.basic.bean.User
import com.tencent.mmkv.MMKV

/**
 * 播放时长读取与上报
 */
object UsageReporter {

    fun resetUsage() {
        fetchUserLevel()
    }

    fun onStop() {
        flushUsage()
    }

    fun onPause() {
        flushUsage()
    }

    fun onBackground() {
        flushUsage()
    }

    fun onDestroy() {
        flushUsage()
    }

    private fun flushUsage() {
        val minutes = getAccumulatedMinutes()
        // Zero minutes or a logged-out user means nothing is uploaded; flushUsage does not reset
        // the stored value itself.
        if (minutes <= 0) return
        if (User.isLogin()) {
            uploadPlayTime(minutes)
        }
    }

    /**
     * Example: 151,000 ms gives 151 s, which is 2 min with 31 s left, so the result is 3. At
     * 150,000 ms, 30 s is left over and the result stays 2.
     */
    fun getAccumulatedMinutes(): Int {
        val playTime = MMKV.defaultMMKV().decodeLong("video_accumulation_play_time", 0L)
        if (playTime == 0L) return 0
        val totalSeconds = playTime / 1000
        val minutes = (totalSeconds / 60).toInt()
        // 余下超过 30 秒按一分钟计
        return if (totalSeconds % 60 > 30) minutes + 1 else minutes
    }
}
