/*
 * Top-level helpers that fetch and cache the user level, upload signed play time, keep a running
 * play-time total in MMKV and post boot and duration events. A successful play-time upload stores
 * the returned UserLevel in GlobalData and zeroes the MMKV total. A successful event report calls
 * markTypeReported. Error callbacks for user-level requests do nothing, so a failed upload leaves
 * the stored total in place.
 */
package app.playtime

import android.os.Build
import android.util.Log
import app.statistics.BootEvent
import app.statistics.StatKeys
import app.statistics.StatisticsTracker
import app.userlevel.LogReportPresenter
import app.userlevel.UserLevelPresenter
import cn.fxlcy.anative.Native
import com.lanlatra.basic.app.App
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.network.NetworkUtils
import com.lanlatra.basic.report.EventId
import com.lanlatra.basic.report.EventReporter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.SignUtils
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.bean.UserLevel
import com.lanlatra.bean2.PlayTimePostInfo
import com.tencent.mmkv.MMKV
import core.store.Prefs

/**
 * 获取用户等级
 */
fun fetchUserLevel() {
    val presenter = UserLevelPresenter()
    presenter.fetchUserLevel(createObserver(
        onResponseSuccess = { response ->
            GlobalData.getInstance().put(UserLevel::class.java, response.data)
        },
        onResponseError = { }
    ))
}

/**
 * 上报播放时间
 *
 * @param second 播放时长
 */
fun uploadPlayTime(second: Int) {
    val packageName: String = App.getContext().packageName
    val playTime = PlayTimePostInfo()
    playTime.setPackageName(packageName)
    playTime.setPlayTime(second)
    val token: String = Native.a()
    // The signature covers the package name and play time set on playTime just above.
    val sign: String = SignUtils.sign(playTime, token)
    // Whole Unix seconds, e.g. 12345678 ms becomes "12345".
    val signTime: String = (System.currentTimeMillis() / 1000).toString()
    val presenter = UserLevelPresenter()
    presenter.saveUserLevel(
        packageName, sign, second, signTime, createObserver(
            onResponseSuccess = { response ->
                GlobalData.getInstance().put(UserLevel::class.java, response.data)
                resetAccumulatedPlayTime()
            },
            onResponseError = { }
        )
    )
}

/**
 * 清空播放累积时间，在播放时长上报成功后调用
 */
fun resetAccumulatedPlayTime() {
    Log.d("PlayTimeUploadHelper", "播放时间上报成功")
    val mmKv = MMKV.defaultMMKV()
    mmKv.encode("video_accumulation_play_time", 0L)
}

/**
 * 累加播放时长（毫秒），由播放器在一段播放结束时写入
 */
fun addAccumulatedPlayTime(playedMs: Long) {
    val mmKv = MMKV.defaultMMKV()
    // Read-modify-write of the stored total, which starts from 0 when absent; e.g. 5000 stored
    // plus 3000 gives 8000.
    mmKv.encode("video_accumulation_play_time", mmKv.decodeLong("video_accumulation_play_time", 0L) + playedMs)
}

/**
 * 上报使用统计事件
 */
fun uploadUsage(
    type: BootEvent,
    startTime: Long,
    endTime: Long,
    durationMs: Long
) {
    // UsageDuration events are sent only when the duration converts to more than zero seconds;
    // every other event type is always sent.
    if (StatKeys.msToSeconds(durationMs) > 0f ||
        type != BootEvent.UsageDuration
    ) {
        val json = LogReportPresenter.LogJsonBuilder()
        // The start is derived from the end, e.g. endTime 10000 ms with durationMs 4000 gives 6000
        // ms.
        json.putString("startTime", TimeUtil.format(endTime - durationMs))
        json.putString("endTime", TimeUtil.format(endTime))
        // toInt truncates the seconds value toward zero.
        json.putInt("duration",  StatKeys.msToSeconds(durationMs).toInt())
        json.putString("type", type.eventName)
        json.putString("versionName", AppInfoUtil.getVersionName(App.getContext()))
        json.putString("versionNumber", AppInfoUtil.getVersionCode(App.getContext()).toString())
        json.putString("phoneModel", Build.MODEL)
        if (type == BootEvent.UsageDuration) {
            // Only duration events carry the tracker's request id.
            json.putString("requestId", StatisticsTracker.getRequestId())
        }
        json.putString("network", NetworkUtils.getNetworkType(App.getContext()))
        json.putString("sysVersion", Build.VERSION.RELEASE)

        // On success the type is marked reported; either outcome reports an event carrying the
        // whole-second duration.
        LogReportPresenter().reportLog(json, createObserver(
            onResponseSuccess = { _ ->
                markTypeReported(type)
                EventReporter.instance.report(EventId.L13,
                    StatKeys.msToSeconds(durationMs).toInt().toString())
            },
            onResponseError = { _ ->
                EventReporter.instance.report(EventId.L14,
                    StatKeys.msToSeconds(durationMs).toInt().toString())
            }
        ))
    }
}

fun markTypeReported(type: BootEvent) {
    // FirstBoot stores the current time under a fixed key, DailyBoot stores it under the key from
    // StatKeys, and UsageDuration clears the tracker's local duration; other types change nothing.
    when (type) {
        BootEvent.FirstBoot -> {
            Prefs.put("FIRST-INSTALL-BOOT", System.currentTimeMillis())
        }
        BootEvent.DailyBoot -> {
            Prefs.put(
                StatKeys.getFirstBootKey(),
                System.currentTimeMillis()
            )
        }
        BootEvent.UsageDuration -> {
            StatisticsTracker.clearLocalDuration()
        }
        else -> {

        }
    }

}
