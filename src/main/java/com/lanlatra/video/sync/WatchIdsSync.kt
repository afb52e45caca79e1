/*
 * Keeps push subscriptions in line with the logged-in user. Once the singleton is first accessed,
 * it follows User changes in GlobalData and starts a sync. A sync reads the message setting, then
 * either subscribes to all pushes or fetches the followed video ids and subscribes to one "vod_"
 * topic per id. The MMKV flag video_watch_ids_sync stops later syncs after an id fetch succeeds,
 * and logging out clears it. A failed id fetch registers for network changes and retries once the
 * network is available.
 */
package com.lanlatra.video.sync

import app.core.data.net.RetrofitFactory
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.network.NetworkMonitor
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.push.PushManager
import com.lanlatra.video.api.user.UserMessageApi
import com.lanlatra.video.modules.user.bean.MessageSettingBean
import com.lanlatra.video.modules.user.bean.WatchVideoIds
import com.tencent.mmkv.MMKV
import io.reactivex.rxjava3.core.Observer

object WatchIdsSync : NetworkMonitor.OnNetworkChangedListener {

    /** 每次按当前的接口地址取（地址可在运行时修改） */
    private fun getApi(): UserMessageApi {
        return RetrofitFactory.getRetrofit(URLConfig.URL_API).create(UserMessageApi::class.java)
    }

    /**
     * Declared before init, so it already holds the current user when the observer is attached.
     */
    private var watchUser: User? = User.getInstance()

    init {
        GlobalData.getInstance().observe(User::class.java) { onUserChanged(it) }
        syncWatchIds()
    }

    /**
     * Logout clears the flag so the next login syncs again. A change of user id triggers a sync.
     * The same id does nothing.
     */
    private fun onUserChanged(user: User?) {
        when {
            user == null -> {
                watchUser = null
                MMKV.defaultMMKV().encode("video_watch_ids_sync", false)
            }
            watchUser?.id != user.id -> {
                watchUser = user
                syncWatchIds()
            }
        }
    }

    /**
     * Unregisters before syncing, so each failed fetch leads to at most one retry per
     * registration.
     */
    override fun onNetworkChanged(network: NetworkMonitor.NetworkInfo) {
        if (network.isAvailable) {
            NetworkMonitor.getInstance().unregister(this)
            syncWatchIds()
        }
    }

    fun fetchWatchIds() {
        getApi().followList
                .subscribe(
                    createObserver(err = { e ->
                        e?.printStackTrace()
                        // retry once the network comes back
                        NetworkMonitor.getInstance().register(this@WatchIdsSync)
                    }, onNext = WatchIdsObserver)
                )
    }

    /**
     * Does nothing when logged out or when ids were already synced. The subscribe-all branch never
     * sets the flag, so it runs again on each trigger.
     */
    fun syncWatchIds(subscribeAll: Boolean? = null) {
        if (!User.isLogin() || MMKV.defaultMMKV().decodeBool("video_watch_ids_sync", false)) {
            return
        }
        // A null subscribeAll means the server's message setting decides between subscribing to
        // everything and subscribing per id.
        if (subscribeAll == null) {
            getApi().messageSetting
                    .subscribe(
                        createObserver(err = MoreSwitchErrorObserver, onNext = MoreSwitchObserver)
                    )
        } else if (!subscribeAll) {
            fetchWatchIds()
        } else {
            PushManager.subscribeAll()
        }
    }

    /**
     * 要监听的ids
     */
    private object WatchIdsObserver : (Observer<BaseResponse<WatchVideoIds>>, BaseResponse<WatchVideoIds>) -> Unit {
        /**
         * Sets the flag even when ids are null. Ids [12, 34] become topics "vod_12" and "vod_34".
         */
        override fun invoke(observer: Observer<BaseResponse<WatchVideoIds>>, response: BaseResponse<WatchVideoIds>) {
            val watchVideoIds = response.data
            MMKV.defaultMMKV().encode("video_watch_ids_sync", true)
            watchVideoIds?.ids?.let {
                PushManager.subscribe(*it.map { "vod_$it" }.toTypedArray())
            }
        }
    }

    private object MoreSwitchObserver : (Observer<BaseResponse<MessageSettingBean>>, BaseResponse<MessageSettingBean>) -> Unit {
        /**
         * Stores moreSwitch. A value of 1 subscribes to everything, and any other value fetches
         * the per-video ids.
         */
        override fun invoke(observer: Observer<BaseResponse<MessageSettingBean>>, response: BaseResponse<MessageSettingBean>) {
            MMKV.defaultMMKV().encode("video_more_switch", response.data.moreSwitch)
            if (response.data.moreSwitch == 1) {
                PushManager.subscribeAll()
            } else {
                fetchWatchIds()
            }
        }
    }

    private object MoreSwitchErrorObserver : (Observer<BaseResponse<MessageSettingBean>>, Throwable?) -> Unit {
        /**
         * Only logs the error. Unlike the id fetch, it does not register a network retry.
         */
        override fun invoke(observer: Observer<BaseResponse<MessageSettingBean>>, throwable: Throwable?) {
            throwable?.printStackTrace()
        }
    }
}
