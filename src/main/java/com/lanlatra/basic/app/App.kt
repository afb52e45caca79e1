/*
 * Sets up the process on start: stores itself for the static accessors, initialises MMKV and
 * ARouter, registers activity callbacks, service implementations and plugins, then starts
 * statistics. An inner tracker keeps a weak reference to the latest created or resumed activity
 * and counts started activities to detect moving to the foreground and background.
 */
package com.lanlatra.basic.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import app.account.service.AccountService
import app.ornament.OrnamentPlugin
import app.permission.PermissionPresenterFactory
import app.share.DialogFactory
import app.share.PermissionHandlerFactory
import app.share.ShareDialog
import app.share.ShareImageExport
import app.share.VideoPlayerControls
import app.statistics.StatisticsTracker
import app.statistics.UsageReporter
import app.webbrowser.WebBrowserPlugin
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.R
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.video.modules.index.update.UpdateDialogFactory
import com.lanlatra.video.player.interceptor.RoomDetailInterceptor
import com.lanlatra.video.share.ContentActionsImpl
import com.lanlatra.video.share.ShareDialogImpl
import com.lanlatra.video.ads.AdTimeManager
import com.lanlatra.video.sync.WatchIdsSync
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

/**
 * 应用入口：初始化存储与各模块，注册服务实现。
 */
class App : Application() {
    /**
     * Weak, so holding the latest activity does not keep it alive after it is destroyed.
     */
    private var currentActivity: WeakReference<Activity>? = null

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, since getInstance and getContext read this lateinit value and
        // throw until it is set.
        instance = this
        MMKV.initialize(this)
        registerActivityLifecycleCallbacks(ActivityTracker())
        registerActivityLifecycleCallbacks(com.lanlatra.video.invite.InviteCodeChecker())
        ARouter.init(this)
        // ARouter must be initialised before getInstance is used to add the interceptor.
        ARouter.getInstance().addInterceptor(RoomDetailInterceptor())
        // Services are registered before the plugins and AppInitializer run, so any lookup made
        // during those calls finds an implementation.
        registerServices()
        listOf(OrnamentPlugin(), WebBrowserPlugin()).forEach { it.onInit() }
        AppInitializer.init(this)
        StatisticsTracker.setEnabled(true)
        StatisticsTracker.onLaunch()
        UsageReporter.resetUsage()
        WatchIdsSync.syncWatchIds()
    }

    private fun registerServices() {
        ServiceLocator.register(PermissionHandlerFactory::class.java, PermissionPresenterFactory())
        ServiceLocator.register(DialogFactory::class.java, UpdateDialogFactory())
        ServiceLocator.register(ShareDialog::class.java, ShareDialogImpl())
        ServiceLocator.register(ShareImageExport::class.java, ContentActionsImpl())
        ServiceLocator.register(app.share.PopupFactory::class.java, com.lanlatra.video.player.dialog.CommentReplyDialogHelper())
        ServiceLocator.register(app.share.ShareRecorder::class.java, com.lanlatra.video.share.ContentMenuHelper())
        ServiceLocator.register(VideoPlayerControls::class.java, AdTimeManager())
        ServiceLocator.register(app.share.ShareActions::class.java, com.lanlatra.video.share.ShareHandler())
        ServiceLocator.register(app.video.activity.check.ActivityChecker::class.java, com.lanlatra.video.room.hook.PlayerRoomActivityChecker())
        ServiceLocator.register(AccountService::class.java, object : AccountService {
            override fun onUnauthorized() {
                GlobalData.getInstance().clear(User::class.java)
            }

            override fun onPaymentRequired() {
                // this@App is the application, so the toast needs no activity.
                Toast.makeText(this@App, R.string.payment_required, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun getVersionName(): String = AppInfoUtil.getVersionName(this)

    /** 前台的 Activity 数：从 0 变 1 为应用回到前台，回到 0 为进入后台 */
    private var startedActivities = 0

    private inner class ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Creation and resume both update it, so it follows whichever activity came last.
            currentActivity = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Cleared only if it still points at this activity, since another one may have been
            // created or resumed in the meantime.
            if (currentActivity?.get() === activity) currentActivity = null
        }

        override fun onActivityStarted(activity: Activity) {
            // Post-increment compares the old count: the first start, from 0 to 1, counts as
            // coming to the foreground.
            if (startedActivities++ == 0) StatisticsTracker.onAppStart()
        }

        override fun onActivityStopped(activity: Activity) {
            // Example: A starts (1), B starts (2), A stops (1), B stops (0); only the last stop
            // reports going to the background.
            if (--startedActivities == 0) {
                StatisticsTracker.onAppPause()
                StatisticsTracker.onAppStop()
                UsageReporter.onBackground()
            }
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun getCurrentActivity(): Activity? = instance.currentActivity?.get()
    }
}
