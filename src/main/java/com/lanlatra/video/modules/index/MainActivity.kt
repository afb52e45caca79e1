/*
 * Hosts the app's four-tab home screen: a ViewPager2 with swiping turned off, driven by a custom
 * bottom bar, with launch work run through the bound presenter. After the permission callback,
 * config is loaded, then ads, the update check, message counts and a full refresh are requested.
 * Their callbacks each call onLaunchStepDone, and once two have finished the home fragment is told
 * and any held interstitial is shown. The update dialog, ad-activity dialog and system
 * announcement are opened from the update callbacks. Back presses need a second tap within two
 * seconds.
 */
package com.lanlatra.video.modules.index

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.viewpager2.widget.ViewPager2
import com.azhon.appupdate.listener.OnDownloadListener
import com.lanlatra.advlib.AdError
import com.lanlatra.advlib.AdManager
import com.lanlatra.advlib.InterstitialLoader
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.event.EventBus
import com.lanlatra.basic.global.GlobalObserver
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.showToast
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.bean2.PermissionsConfig
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.messagemvp.IndexView
import com.lanlatra.video.modules.index.messagemvp.ScheduleListener
import com.lanlatra.video.modules.index.messagemvp.VideoActions
import com.lanlatra.video.modules.index.adapter.HomeAdapter
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.lanlatra.video.modules.index.bean2.AdActivity
import com.lanlatra.video.modules.index.dialog.AdActivityDialog
import com.lanlatra.video.modules_index.R
import com.lanlatra.video.widget.BottomNavBar
import com.tencent.mmkv.MMKV
import app.share.DialogFactory
import app.share.PermissionHandlerFactory
import app.share.ShareDialog
import app.share.VideoPlayerControls
import core.store.Prefs
import app.view.bind.ext.bindView
import java.io.File

@PresenterBinding(ScheduleListener::class)
class MainActivity : BaseActivity(), OnDownloadListener, IndexView {
    /**
     * onTabClicked refreshes fragments that implement this when their tab is tapped; other
     * fragments are left alone.
     */
    interface Refreshable { fun refresh() }

    private var adVisible: Boolean = false
    private val bottomNavView by bindView<BottomNavBar>(R.id.bvb)
    private val viewPager by bindView<ViewPager2>(R.id.viewpager)
    /**
     * Lazy, so it reads adVisible only when first used; detachPresenter reads adVisible from
     * config before it first touches the adapter.
     */
    private val homeAdapter by lazy { HomeAdapter(this, adVisible) }
    private val handler = Handler()
    private var downloadDialog: DialogFactory.DialogController? = null
    private var forceUpdate: Boolean = false
    private val service by lazy { ServiceLocator.getService(VideoPlayerControls::class.java)!! }
    private val presenter: VideoActions by lazyPresenter()

    /**
     * Reloads config and launch data on any event. It is registered in hideLoading and
     * unregistered once the update result or a non-empty activity list is handled.
     */
    private val eventListener = EventBus.Listener {
        loadHomeData()
    }

    /**
     * Cleared on restore and after the first permission callback, so that callback starts loading
     * only once per fresh launch.
     */
    private var freshStart: Boolean = true
    private var adActivities: List<AdActivity>? = null
    private var adShown: Boolean = false

    /**
     * The handler's callback starts loading home data. The handler is null when no
     * PermissionHandlerFactory service is registered, and every call on it is then skipped through
     * ?. calls.
     */
    private val permissionHelper = ServiceLocator.getService(PermissionHandlerFactory::class.java)?.createPermissionHandler(this) {
        if (freshStart) {
            freshStart = false
            loadHomeData()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun detachPresenter() {
        adVisible = ConfigBean.getInstance().isAdVisible()
        viewPager.adapter = homeAdapter
        setupBottomNav()
        bottomNavView.setOnSelectedChangedListener {
            // Tapping a bottom item switches the page without animation.
            viewPager.setCurrentItem(it, false)
            true
        }
        viewPager.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Page 1 is not mirrored into the bottom bar's selection; every other page is.
                if (position == 1) return
                bottomNavView.setSelected(position)
            }
        })
        // With swiping off, pages change only through the setCurrentItem calls here, in
        // applyStartIndex and in setCurrentTab.
        viewPager.isUserInputEnabled = false
        // Keeps every page attached off screen, so fragments fetched through homeAdapter stay
        // alive.
        viewPager.offscreenPageLimit = homeAdapter.itemCount
        GlobalObserver.observe(this, ConfigBean::class.java, { onConfigChanged(it) }, false)
    }

    /**
     * Adds the items in the order home, square, message, me, so indexes 0 to 3 match pager
     * positions and the message badge index 2. onConfigChanged calls this again after
     * removeAllItems.
     */
    private fun setupBottomNav() {
        bottomNavView.run {
            val home = BottomNavBar.Item(this@MainActivity.context)
            home.setTitle(R.string.bottom_nav_bar_title_home)
            home.setIcons(R.drawable.ic_bottom_nav_home_v2, R.drawable.ic_bottom_nav_home_selected_v2)
            addItem(bindTabClick(home, 0))
            val square = BottomNavBar.Item(this@MainActivity.context)
            square.setTitle(R.string.bottom_nav_bar_title_square)
            square.setIcons(R.drawable.ic_bottom_nav_find_v2, R.drawable.ic_bottom_nav_find_selected_v2)
            addItem(bindTabClick(square, 1))
            val message = BottomNavBar.Item(this@MainActivity.context)
            message.setTitle(R.string.bottom_nav_bar_title_message)
            message.setIcons(R.drawable.ic_bottom_nav_message_v2, R.drawable.ic_bottom_nav_message_selected_v2)
            addItem(bindTabClick(message, 2))
            val me = BottomNavBar.Item(this@MainActivity.context)
            me.setTitle(R.string.bottom_nav_bar_title_me)
            me.setIcons(R.drawable.ic_bottom_nav_me_v2, R.drawable.ic_bottom_nav_me_selected_v2)
            addItem(bindTabClick(me, 3))
            commit()
        }
    }

    private fun bindTabClick(item: BottomNavBar.Item, index: Int): BottomNavBar.Item {
        item.setOnTabClickListener {
            onTabClicked(index, it)
        }
        return item
    }

    /**
     * MainHelper.onTabClick runs on every tap before the refresh rule. For example, on tab 0,
     * tapping 0 refreshes it, and tapping 3 from tab 0 refreshes tab 3. Tapping 3 while already on
     * 3 does nothing.
     */
    private fun onTabClicked(index: Int, view: View) {
        MainHelper.onTabClick(this)
        // The last tab refreshes when entered from another tab, the others when tapped again.
        if (index == 3) {
            if (index != viewPager.currentItem) {
                val fragment = homeAdapter.getFragment(index)
                if (fragment is Refreshable) {
                    fragment.refresh()
                }
            }
        } else {
            if (index == viewPager.currentItem) {
                val fragment = homeAdapter.getFragment(index)
                if (fragment is Refreshable) {
                    fragment.refresh()
                }
            }
        }
    }

    /**
     * Blocks a second load while one is in flight or showing. It is cleared on error, on close, or
     * when the user-center ad is disabled.
     */
    private var adRequested: Boolean = false
    /**
     * Counts steps reported to onLaunchStepDone; a loaded interstitial waits in
     * pendingInterstitial until this reaches requiredSteps.
     */
    private var completedSteps = 0
    private val requiredSteps = 2
    private var pendingInterstitial: InterstitialLoader.Ad? = null

    /**
     * Loads the "userCenterAd" interstitial once at a time. If it loads before two launch steps
     * have finished it is held and shown by onLaunchStepDone; otherwise it shows at once. Either
     * way, the load time is saved in MMKV under "home_interstitial_time".
     */
    fun requestUserCenterAd() {
        if (adRequested) return
        adRequested = true
        val config = ConfigBean.getInstance()
        if (config.isUserCenterAdEnabled()) {
            AdManager.get(config.getAdConfig())
                .interstitial()
                .load(this, "userCenterAd", object : InterstitialLoader.Callback {
                    override fun onError(error: AdError) {
                        setUserCenterAdShowing(false)
                    }
                    override fun onLoaded(ad: InterstitialLoader.Ad) {
                        setUserCenterAdShowing(true)
                        if (completedSteps < requiredSteps) pendingInterstitial = ad else ad.show()
                        MMKV.defaultMMKV().encode("home_interstitial_time", TimeUtil.currentTime())
                    }
                    override fun onClose() {
                        setUserCenterAdShowing(false)
                        MainHelper.onAdClosed(this@MainActivity, true)
                    }
                })
        } else {
            // With the ad disabled the flag stays clear, so a later call can try again once config
            // enables it.
            adRequested = false
        }
    }

    /**
     * Only writes adRequested: true keeps later requestUserCenterAd calls out, and false lets the
     * next one load.
     */
    fun setUserCenterAdShowing(value: Boolean) {
        adRequested = value
    }

    private fun loadHomeData() {
        // 先取应用配置，启动加载按它进行
        presenter.loadConfig { loadLaunchData() }
    }

    /**
     * Runs after config arrives, so isActivityEnabled reflects the fresh config. Ad activities are
     * requested only when enabled; the other three requests always run.
     */
    private fun loadLaunchData() {
        val config = ConfigBean.getInstance()
        if (config.isActivityEnabled()) {
            presenter.loadAds()
        }
        presenter.checkUpdate()
        presenter.refreshMessageCount()
        presenter.refreshAll()
    }

    /**
     * An explicit index wins; otherwise the "index" extra of the given intent, or of the
     * activity's own intent, is used, with -1 as the default. Out-of-range values are ignored:
     * with four pages, 4 or -1 leave the current page unchanged.
     */
    private fun applyStartIndex(index: Int? = null, intent: Intent? = null) {
        val i = index ?: (intent ?: this.intent).getIntExtra("index", -1)
        if (i < 0 || i >= homeAdapter.itemCount) return
        viewPager.setCurrentItem(i, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On restore the permission callback must not start a new load, and freshStart gates it.
        if (savedInstanceState != null) freshStart = false
        // The launch requests are not repeated, so the restored home page loads at once.
        if (savedInstanceState != null) homeAdapter.getHomeFragment().onLaunchFinished()
        // Back presses (the dispatcher and KEYCODE_BACK) go to finish(), which asks for a second press.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = finish()
        })
        // The permission handler's callback is what begins loadHomeData on a fresh start.
        permissionHelper?.onCreate()
        applyStartIndex()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent delivered to the running activity can switch the tab too.
        applyStartIndex(intent = intent)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        MainHelper.onResume(this)
    }

    /**
     * start, downloading, done, cancel and error are the download listener callbacks;
     * showAppUpdate passes this activity to the update dialog as that listener.
     */
    override fun start() {
        downloadDialog?.setCancelable(true)
    }

    override fun downloading(max: Int, progress: Int) {
        // Example: progress 30 of max 120 gives 25.
        val percent = (progress.toDouble() / max.toDouble() * 100.0).toInt()
        downloadDialog?.setProgress(percent)
    }

    /**
     * Once the file is done, a forced update keeps the dialog open and no longer cancelable, while
     * an optional one closes it.
     */
    override fun done(file: File?) {
        downloadDialog?.setCancelable(false)
        if (!forceUpdate) {
            downloadDialog?.dismiss()
        }
    }

    override fun cancel() {}

    /**
     * updateType 2 sets the stored PermissionsConfig's required flag. stateChanged is true when
     * that config is first created or its flag flips, and it is passed to the permission handler.
     */
    override fun showAppUpdate(updateBean: UpdateBean) {
        val newState = updateBean.getUpdateType() == 2
        val config = GlobalData.getInstance().get(PermissionsConfig::class.java)
        val stateChanged: Boolean
        val permConfig: PermissionsConfig
        if (config == null) {
            permConfig = PermissionsConfig().also {
                it.setRequired(newState)
                GlobalData.getInstance().put(PermissionsConfig::class.java, it)
            }
            stateChanged = true
        } else {
            if (config.isRequired() == newState) {
                stateChanged = false
                permConfig = config
            } else {
                config.setRequired(newState)
                GlobalData.getInstance().put(PermissionsConfig::class.java, config)
                stateChanged = true
                permConfig = config
            }
        }

        val needCheckPermission = permConfig.isRequired()
        // When the flag is clear, the check is skipped. Otherwise only an explicit false from the
        // handler blocks the dialog, and a missing handler counts as allowed.
        val hasStorage = !needCheckPermission || (permissionHelper?.onBackPressed(stateChanged) != false)

        // Both branches count one launch step. With an update, the ad activity and announcement go
        // to the dialog as its callback instead of being shown now.
        if (hasStorage && updateBean.hasUpdate()) {
            forceUpdate = updateBean.isForce()
            downloadDialog = ServiceLocator.getService(DialogFactory::class.java)?.createDialog(
                context,
                updateBean.isForce(),
                updateBean.getDescription(),
                updateBean.getDownloadUrl(),
                this
            ) {
                showAdActivity()
                showAnnouncement()
            }
            onLaunchStepDone()
        } else {
            showAdActivity()
            showAnnouncement()
            onLaunchStepDone()
        }
        // After the update result, events no longer reload home data.
        EventBus.getDefault().unregister(eventListener)
    }

    /**
     * A failed check still shows the follow-up dialogs and counts as a launch step, so the launch
     * count can complete.
     */
    override fun onUpdateCheckFailed() {
        showAdActivity()
        showAnnouncement()
        onLaunchStepDone()
    }

    override fun error(e: Exception?) {
        Log.i("下载出错", e.toString())
        downloadDialog?.setMessage("下载出错")
    }

    /**
     * Returns early when this version's notice was dismissed with the negative button or config
     * has no notice text; for example, version 1.2 with code 12 uses the key
     * home_system_notice_1.2_12. The positive button only closes the dialog, so the notice shows
     * again next launch.
     */
    private fun showAnnouncement() {
        // Dismissal is remembered per app version.
        val noticeKey = "home_system_notice_" + AppInfoUtil.getVersionName(this) + "_" + AppInfoUtil.getVersionCode(this)
        if (Prefs.getBoolean(noticeKey)) return
        val bean = ConfigBean.getInstance()
        val announcement = bean.getSystemNotice()
        if (announcement.isNullOrEmpty()) return
        val dialog = CommonDialog(context)
        dialog.setHeaderText("系统公告")
        dialog.setTitle(announcement)
        dialog.setPositiveText("关闭")
        dialog.setNegativeText("不再提示")
        dialog.setCancelable(true)
        dialog.setOnPositiveClickListener {
            dialog.dismiss()
        }
        dialog.setOnNegativeClickListener {
            Prefs.put(noticeKey, true)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Share results are forwarded to the ShareDialog service when one is registered.
        ServiceLocator.getService(ShareDialog::class.java)?.handleActivityResult(context, requestCode, resultCode, data)
    }

    private fun onConfigChanged(configBean: ConfigBean) {
        // Acts only when ad visibility flips: the bar is rebuilt from scratch, the adapter is
        // told, and the selection is set to match the current pager page.
        val visible = ConfigBean.getInstance().isAdVisible()
        if (visible != adVisible) {
            adVisible = visible
            bottomNavView.removeAllItems()
            setupBottomNav()
            homeAdapter.setAdVisible(visible)
            bottomNavView.setSelected(viewPager.currentItem)
        }
    }
    /**
     * Tab 2 is the message tab. A count of zero hides its badge; any other count is shown as
     * given.
     */
    fun updateMessageBadge(count: Int) {
        if (count == 0) {
            bottomNavView.hideBadge(2)
        } else {
            bottomNavView.showBadge(2, count)
        }
    }

    /**
     * The badge hides only when all five counts are zero or below; otherwise it shows their sum,
     * so 2 system and 3 likes give 5. The message fragment gets the full breakdown either way.
     */
    override fun showMessageCount(messageCountType: MessageCountType) {
        if (messageCountType.getSystemCount() <= 0 && messageCountType.getCommentCount() <= 0 &&
            messageCountType.getLikeCount() <= 0 && messageCountType.getReplyCount() <= 0 &&
            messageCountType.getFollowCount() <= 0
        ) {
            bottomNavView.hideBadge(2)
        } else {
            val count = messageCountType.getSystemCount() + messageCountType.getCommentCount() + messageCountType.getLikeCount() +
                messageCountType.getReplyCount() + messageCountType.getFollowCount()
            bottomNavView.showBadge(2, count)
        }
        homeAdapter.getMessageFragment().updateMessageCount(messageCountType)
    }

    // Counts finished launch requests; acts once the required number is reached.
    private fun onLaunchStepDone() {
        // Because of the equality test, only the call that reaches exactly requiredSteps acts, and
        // later calls just raise the count. showAppUpdate or onUpdateCheckFailed, showAdActivities
        // and hideLoading each report a step.
        completedSteps++
        if (completedSteps != requiredSteps) return
        homeAdapter.getHomeFragment().onLaunchFinished()
        pendingInterstitial?.show()
        pendingInterstitial = null
    }

    /**
     * Whichever of this method and showAdActivity runs second opens the dialog; adShown records
     * that showAdActivity has already run.
     */
    override fun showAdActivities(activities: List<AdActivity>) {
        adActivities = activities
        if (adShown) showAdActivity()
        onLaunchStepDone()
    }

    /**
     * Marks itself as run even when nothing shows yet, so showAdActivities can show a list that
     * arrives later. A non-empty list stops event reloads. The dialog opens only if activities are
     * still enabled, starts at index 0 and sends reports through the presenter.
     */
    private fun showAdActivity() {
        adShown = true
        val list = adActivities ?: return
        if (list.isEmpty()) return
        EventBus.getDefault().unregister(eventListener)
        if (!ConfigBean.getInstance().isActivityEnabled()) return
        val dialog = AdActivityDialog(context, list, 0)
        dialog.setOnReportListener { id, callback ->
            presenter.reportActivityWithCallback(id, callback)
        }
        dialog.setOnDismissListener { }
        dialog.show()
    }

    /**
     * Turns on event-driven reloads and counts a launch step.
     */
    override fun hideLoading() {
        EventBus.getDefault().register(eventListener)
        onLaunchStepDone()
    }

    fun setCurrentTab(tabIndex: Int) {
        // Switches the page without animation.
        viewPager.setCurrentItem(tabIndex, false)
    }

    fun getHandler(): Handler = handler

    fun getServiceInstance(): VideoPlayerControls = service

    override fun onStart() {
        super.onStart()
        permissionHelper?.onStart()
    }

    /**
     * -1 means no first press is pending.
     */
    private var lastBackPressTime: Long = -1

    // A second back press within two seconds closes the activity.
    override fun finish() {
        // While the message fragment is editing, a press cancels editing instead.
        if (homeAdapter.getMessageFragment().isEditing()) {
            homeAdapter.getMessageFragment().cancelEditing()
            return
        }
        // Example: a press at 10000 ms shows the toast, and one at 11500 ms (1500 later) closes
        // the activity. A press at 12500 ms instead would toast again and restart the window.
        val now = SystemClock.elapsedRealtime()
        if (lastBackPressTime == -1.toLong() || now - lastBackPressTime >= 2000) {
            lastBackPressTime = now
            context.showToast("再按一次将退出 ${AppInfoUtil.getAppName(this@MainActivity)}")
        } else {
            super.finish()
            lastBackPressTime = -1
        }
    }

    override fun onPermissionResult(permissions: Array<out String>, grantResults: IntArray, isGranted: Boolean, code: Int) {
        // Permission results are passed straight to the handler.
        permissionHelper?.onRequestPermissionsResult(permissions, grantResults, isGranted, code)
    }
}
