/*
 * Keeps ad and reward countdown state in Prefs behind the VideoPlayerControls methods: setProgress
 * stamps the ad start time, setSecondaryProgress and setVolume store the maximum seconds, and
 * getProgress and getMax return the seconds still left. The same methods also log the user out
 * (reset) and mark messages read (setTitle). All countdown state is read from and written to
 * Prefs, so separate instances share it.
 */
package com.lanlatra.video.ads

import android.content.Intent
import app.base.config.ConfigStore
import app.core.data.net.RetrofitFactory
import app.share.VideoPlayerControls
import app.userlevel.LogReportPresenter
import core.store.Prefs
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.JsonUtils
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.api.user.MessageApi

class AdTimeManager : VideoPlayerControls {

    /**
     * Built on the first setTitle call and reused after that.
     */
    private val messageApi = lazy { RetrofitFactory.getRetrofit(URLConfig.URL_API).create(MessageApi::class.java) }

    // used when no max time has been stored
    private var defaultAdTime = 70

    /**
     * Remaining ad seconds are the stored maximum (or the default when it is 0), minus the whole
     * seconds since the key_time_ad stamp, floored at 0. For example, a maximum of 70 stamped 30.5
     * s ago gives 70 − 30 = 40, and stamped 90 s ago gives 0.
     */
    override fun getProgress(): Int {
        var adMax = getMaxAdTime()
        if (adMax == 0) {
            adMax = defaultAdTime
        }
        adMax -= ((System.currentTimeMillis() - Prefs.getLong("key_time_ad")) / 1000).toInt()
        if (adMax < 0) {
            adMax = 0
        }
        return adMax
    }

    /**
     * The argument is ignored. Only the current time is stored, which restarts the countdown read
     * by getProgress.
     */
    override fun setProgress(progress: Int) {
        Prefs.put("key_time_ad", System.currentTimeMillis())
    }

    override fun setMax(max: Int) {
        if (max != 0) {
            Prefs.put("key_time_award", (max.toLong()) * 1000)
        }
    }

    /**
     * Uses the same arithmetic as getProgress, but reads the key_time_award_max maximum and
     * subtracts time measured from the key_time_award value.
     */
    override fun getMax(): Int {
        var adMax = getMaxAwardTime()
        if (adMax == 0) {
            adMax = defaultAdTime
        }
        adMax -= ((System.currentTimeMillis() - Prefs.getLong("key_time_award")) / 1000).toInt()
        if (adMax < 0) {
            adMax = 0
        }
        return adMax
    }

    override fun show() {

    }

    /**
     * After storing the ad maximum, this also saves the ConfigBean singleton as JSON to
     * ConfigStore and calls LogReportPresenter.fetchCd.
     */
    override fun setSecondaryProgress(secondaryProgress: Int) {
        Prefs.put("key_time_ad_max", secondaryProgress)
        ConfigStore.save(JsonUtils.toJson(ConfigBean.getInstance()))
        LogReportPresenter().fetchCd()
    }


    fun getMaxAdTime() = Prefs.getInt("key_time_ad_max")

    fun getMaxAwardTime() = Prefs.getInt("key_time_award_max")

    override fun setVolume(volume: Int) {
        Prefs.put("key_time_award_max", volume)
    }

    /**
     * Logs the user out by removing the User from GlobalData, then routes to /user/login with
     * is_login set.
     */
    override fun reset() {
        GlobalData.getInstance().clear(User::class.java)
        val postcard = ARouter.getInstance().build("/user/login")
        postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        postcard.withBoolean("is_login", true)
        postcard.navigation()
    }

    /**
     * Sends the ids to markMessagesRead without waiting. The result goes to a default
     * createObserver.
     */
    override fun setTitle(ids: String) {
        messageApi.value.markMessagesRead(ids)
                .subscribe(createObserver())
    }
}
