/*
 * Tracks app launches and usage time and uploads them through uploadUsage under BootEvent kinds.
 * Lifecycle hooks write usage start and end timestamps to Prefs. The report methods read those
 * timestamps back to choose the values to upload. Usage time builds up in a StatisticsDurationBean
 * stored under the upload key and is uploaded once the total passes 30 s. Launch reports run only
 * after setEnabled(true).
 */
package app.statistics

import app.common.DateUtils
import app.common.EventHub
import app.playtime.uploadUsage
import com.lanlatra.basic.mmkv.MmkvCodec
import com.lanlatra.bean.StatisticsDurationBean
import core.log.Logger
import core.store.Prefs
import java.util.UUID

/**
 * 统计引擎
 * 管理应用会话计数、使用时长累计上报
 */
object StatisticsTracker : EventHub.Listener {

    /**
     * The accumulated total must be strictly greater than this (ms) before reportUsageDuration
     * uploads it.
     */
    private const val minUploadDuration = 30_000L
    /**
     * The minimum gap in ms between the last usage end and now for a BootCount upload.
     */
    private const val minBootInterval = 30000L
    /**
     * reportUsageDuration adds the time elapsed since this value; onAppStart resets it.
     */
    private var sessionStart = System.currentTimeMillis()
    /**
     * False at start, so onLaunch and onAppStart report nothing until setEnabled(true) is called.
     */
    private var enabled = false
    /**
     * Read and written only by saveThrottled.
     */
    private var lastSaveTime = 0L
    /**
     * Reloaded from Prefs on every accumulateDuration, so the stored copy is the real source.
     */
    private var durationBean: StatisticsDurationBean? = null
    /**
     * Writes an empty bean over the stored duration and blanks the request id, so the next
     * getRequestId makes a new one.
     */
    fun clearLocalDuration() {
        durationBean = StatisticsDurationBean()
        Prefs.put(StatKeys.getUploadKey(), MmkvCodec.encode(durationBean))
        clearRequestId()
        Logger.info("Statistics", "清零本地使用时长")
    }

    private fun loadRequestId(): String? {
        return Prefs.getString("getRequestId()")
    }

    /**
     * An empty id makes getRequestId generate a fresh one on its next call.
     */
    private fun clearRequestId() {
        Prefs.put("getRequestId()", "")
    }

    /**
     * Uploads a DailyBoot event with start = end = now and a value of 1000 only while the
     * date-keyed value reads 0.
     */
    fun reportDailyBoot() {
        val time = System.currentTimeMillis()
        val getTime = Prefs.getLong(StatKeys.getFirstBootKey())
        if (getTime == 0L) {
            Logger.info("Statistics", "今日首次启动：$getTime")
            uploadUsage(BootEvent.DailyBoot, time, time, 1000)
        } else {
            Logger.info("Statistics", "今日首次启动已经上报过了——时间：$getTime")
        }
        saveThrottled()
    }

    /**
     * Reports a restart when the app comes back after a long enough gap since the last recorded
     * usage end.
     */
    fun reportBootCount() {
        val usageStart = Prefs.getLong(StatKeys.getUsageStartKey())
        val usageEnd = Prefs.getLong(StatKeys.getUsageEndKey())
        // 首次启动还没有使用结束时间，没有间隔可计
        if (usageEnd == 0L) return
        // Example: usage end at 10:00:00 and now 10:00:45 gives 45,000 ≥ 30,000, so it uploads and
        // the count goes up by one. At 10:00:20 it gives 20,000, so it only logs.
        val reportBootCountDelay = System.currentTimeMillis() - usageEnd
        if (reportBootCountDelay >= minBootInterval || reportBootCountDelay == 0L) {
            uploadUsage(
                BootEvent.BootCount,
                usageStart,
                usageEnd,
                reportBootCountDelay
            )
            // The daily count is raised only after an upload, so skipped short gaps are not
            // counted.
            val bootCount = Prefs.getInt(StatKeys.getFirstBootCountKey()) + 1
            Logger.info("Statistics", "今日启动次数上报：$bootCount - 间隔：${StatKeys.msToSeconds(reportBootCountDelay)}")
            Prefs.put(StatKeys.getFirstBootCountKey(), bootCount)
        } else {
            Logger.info("Statistics", "本次不上报，今日启动次数：${Prefs.getInt(StatKeys.getFirstBootCountKey())} - 间隔： ${StatKeys.msToSeconds(reportBootCountDelay)}")
        }

    }

    /**
     * Records the end of usage before flushing, so the timestamps read by the flush include this
     * pause.
     */
    fun onAppPause() {
        Prefs.put(StatKeys.getUsageEndKey(), System.currentTimeMillis())
        flushDuration()
    }

    /**
     * Marks a new usage start and registers this object with EventHub on every call.
     */
    fun onAppStop() {
        Prefs.put(StatKeys.getUsageStartKey(), System.currentTimeMillis())
        EventHub.register(this)
    }

    /**
     * sessionStart is reset before the reports, so reportUsageDuration adds almost nothing here;
     * it mainly uploads a stored total above 30 s. onAppStop then stamps a new usage start.
     */
    fun onAppStart() {
        sessionStart = System.currentTimeMillis()
        if (enabled) {
            reportBootCount()
            reportUsageDuration()
            onAppStop()
        }
    }


    /**
     * The key has no date prefix, so this check is per install rather than per day.
     */
    fun reportFirstInstall() {
        val time = System.currentTimeMillis()
        val getTime = Prefs.getLong("FIRST-INSTALL-BOOT")
        if (getTime == 0L) {
            Logger.info("Statistics", "首次安装启动上报：$getTime")
            uploadUsage(BootEvent.FirstBoot, time, time, 1000)
        } else {
            Logger.info("Statistics", "首次安装启动已经上报过——时间：$getTime")
        }
    }

    /**
     * A missing or empty stored id is replaced by a 32-character UUID without dashes, which is
     * saved so later calls return the same id.
     */
    fun getRequestId(): String {
        var id = loadRequestId() ?: ""
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "")
            Prefs.put("getRequestId()", id)
        }
        Logger.debug("getRequestId", id)
        return id
    }

    /**
     * Sets both the usage start and the usage end to the same moment.
     */
    fun saveTimestamps() {
        val now = System.currentTimeMillis()
        Prefs.put(StatKeys.getUsageEndKey(), now)
        Prefs.put(StatKeys.getUsageStartKey(), now)
    }

    /**
     * Adds delta to the stored total, saves the bean and returns the new total. Example: a stored
     * 20,000 plus a delta of 15,000 gives 35,000, which is above the 30,000 limit. The date given
     * to put is read fresh, while the upload key keeps the date from when StatKeys was loaded.
     */
    fun accumulateDuration(delta: Long): Long {
        durationBean = MmkvCodec.decode(Prefs.get(StatKeys.getUploadKey())) as StatisticsDurationBean?
        if (durationBean == null) {
            durationBean = StatisticsDurationBean()
        }
        val allDuration = (durationBean?.allDuration ?: 0L) + delta
        durationBean?.put(DateUtils.getToday(), allDuration)
        Prefs.put(StatKeys.getUploadKey(), MmkvCodec.encode(durationBean))
        // A positive total stamps both timestamps to now, so the next gap is measured from this
        // save.
        if (allDuration > 0L) saveTimestamps()
        Logger.info(
            "Statistics",
            "累计总时长：${StatKeys.msToSeconds(allDuration)} -  本次累加时长： ${StatKeys.msToSeconds(delta)}"
        )
        return allDuration
    }

    private fun saveThrottled() {
        val now = System.currentTimeMillis()
        if (now - lastSaveTime >= 120_000) {
            lastSaveTime = now
        }
    }

    /**
     * The timestamps are read before accumulateDuration overwrites them with now, so the upload
     * carries the earlier start and end.
     */
    fun reportUsageDuration() {
        val usageStart = Prefs.getLong(StatKeys.getUsageStartKey())
        val usageEnd = Prefs.getLong(StatKeys.getUsageEndKey())
        System.currentTimeMillis()
        val allDuration = accumulateDuration(System.currentTimeMillis() - sessionStart)
        if (allDuration > minUploadDuration) {
            reportDuration(usageStart, usageEnd, allDuration)
            Logger.info("Statistics", "本次使用时长上报：${StatKeys.msToSeconds(allDuration)}")
        }
    }

    private fun reportDuration(usageStart: Long, usageEnd: Long, allDuration: Long) {
        uploadUsage(BootEvent.UsageDuration, usageStart, usageEnd, allDuration)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * 应用启动入口：上报首次安装和每日启动
     */
    fun onLaunch() {
        // Both launch reports are skipped unless setEnabled(true) came first.
        if (enabled) {
            reportFirstInstall()
            reportDailyBoot()
        }
    }

    /**
     * onAppPause calls this to accumulate and possibly upload.
     */
    fun flushDuration() = reportUsageDuration()

}
