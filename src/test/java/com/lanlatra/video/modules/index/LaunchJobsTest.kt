/*
 * Starts MainActivity under Robolectric with apiServer's seed and checks the work that follows
 * launch. That covers the config and activity-list requests and their order, the update dialog
 * with its download and forced mode, the announcement and its dismiss-for-good choice, the ad
 * activity popup and its reports, the unread badge and the me tab's interstitial request. Tests
 * edit the seed before start, inside blocks synchronized on the data object, and read requests
 * back through received(). Dialogs are found through ShadowDialog and read by collecting the texts
 * of visible views.
 */
package com.lanlatra.video.modules.index

import apiserver.idleUntil
import android.Manifest
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServerRule
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.bean2.PermissionsConfig
import com.lanlatra.advlib.InterstitialLoader
import com.lanlatra.video.modules.index.dialog.AdActivityDialog
import com.lanlatra.video.modules.index.message.MessageFragment
import com.lanlatra.video.modules_index.R
import com.lanlatra.video.widget.UpdateDialog
import com.tencent.mmkv.MMKV
import core.store.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The launcher's jobs after start: launch data, update prompt, activities, announcement, badge, interstitial. */
@RunWith(RobolectricTestRunner::class)
class LaunchJobsTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * Each launch starts signed out with no PermissionsConfig; the badge test signs in on its own.
     */
    @Before
    fun reset() {
        GlobalData.getInstance().clear(User::class.java)
        GlobalData.getInstance().clear(PermissionsConfig::class.java)
    }

    /** The stand-in offers no newer version. */
    private fun noUpdate() = synchronized(apiServer.server.data()) {
        // Uses the same version text that appears in the announcement key
        // home_system_notice_1.0_1, so no UpdateDialog shows and the later popups are not held
        // behind it.
        apiServer.server.data().getAsJsonObject("appVersion").addProperty("versionName", "1.0")
    }

    private fun start(): MainActivity {
        // Storage is granted before setup, so the launch does not stop at the storage permission
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }


    /**
     * True if any request so far had this path. Paths are compared without a leading slash, e.g.
     * "system/checkupdate".
     */
    private fun received(path: String) = apiServer.server.received().any { it.path == path }

    /**
     * The last dialog of type T that is still showing. Dismissed dialogs of the same type are
     * skipped, and the result is null if none shows.
     */
    private inline fun <reified T : Dialog> shown(): T? =
        ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }

    private fun texts(view: View): List<String> = ArrayList<String>().also { collect(view, it) }

    /**
     * Depth-first walk: a non-visible view hides its whole subtree, and empty texts are skipped.
     */
    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    private fun Dialog.texts() = texts(window!!.decorView)

    /**
     * The home page counts as loaded once the column title 热播推荐 is visible.
     */
    private fun home(activity: MainActivity) = "热播推荐" in MainActivityTest.visibleTexts(activity)

    /**
     * Picks a showing CommonDialog containing 系统公告, so other CommonDialogs are not mistaken for
     * the announcement.
     */
    private fun announcement() = ShadowDialog.getShownDialogs().filterIsInstance<CommonDialog>()
        .lastOrNull { it.isShowing && "系统公告" in it.texts() }

    @Test
    fun launchLoadsActivitiesUpdateAndUnreadThenFinishesHome() {
        val activity = start()
        idleUntil { home(activity) }
        // the config comes first: whether to load activities is read from it
        val paths = apiServer.server.received().map { it.path }
        // The config index must be at least 0 (it was requested) and below the activityList index.
        // If activityList was never requested its index is -1, the range is empty and the check
        // fails as well.
        assertTrue(paths.indexOf("store/1/config/app.json") in 0 until paths.indexOf("api/activityList"))
        assertTrue(received("system/checkupdate"))
        assertTrue(received("api/notification/unread"))
        // the home page loads its columns only after onLaunchFinished
        assertTrue("热播推荐" in MainActivityTest.visibleTexts(activity))
    }

    @Test
    fun updateDownloadsWithProgressThenCloses() {
        start()
        // With the seeded appVersion, the update dialog appears without any action, and its text
        // lists the change notes.
        idleUntil { shown<UpdateDialog>() != null }
        val dialog = shown<UpdateDialog>()!!
        assertTrue(dialog.texts().any { it.startsWith("1. 新增广场") })
        // Confirming downloads update/video.apk into filesDir. The dialog closes after the
        // progress reaches 100%, and the file must be 64 × 1024 = 65536 bytes.
        dialog.findViewById<View>(R.id.tv_update_confirm).performClick()
        idleUntil { !dialog.isShowing }
        assertEquals("已下载 100%", dialog.findViewById<TextView>(R.id.tv_update_progress).text.toString())
        assertFalse(dialog.isShowing)
        assertTrue(received("update/video.apk"))
        val apk = File(RuntimeEnvironment.getApplication().filesDir, "video.apk")
        assertEquals(64 * 1024L, apk.length())
    }

    @Test
    fun forcedUpdateCannotBeDismissed() {
        // force = true must hide the cancel button and keep the dialog open on back, both before
        // and after the download completes.
        synchronized(apiServer.server.data()) {
            apiServer.server.data().getAsJsonObject("appVersion").addProperty("force", true)
        }
        start()
        idleUntil { shown<UpdateDialog>() != null }
        val dialog = shown<UpdateDialog>()!!
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_update_cancel).visibility)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_update_confirm).performClick()
        idleUntil { dialog.findViewById<TextView>(R.id.tv_update_progress).text.toString() == "已下载 100%" }
        // Runs work posted at download completion, so any dismissal or cancelable change has
        // happened before the checks.
        ShadowLooper.idleMainLooper()
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun cancellingUpdateShowsActivitiesAndAnnouncement() {
        val activity = start()
        // Waits for both the update dialog and the home page, then checks that the announcement
        // and ad popup are still held back while the update dialog shows.
        idleUntil { shown<UpdateDialog>() != null && home(activity) }
        assertNull(announcement())
        assertNull(shown<AdActivityDialog>())
        val dialog = shown<UpdateDialog>()!!
        dialog.findViewById<View>(R.id.tv_update_cancel).performClick()
        // Cancel's follow-up is posted to the main looper; idling it lets the held popups show.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertTrue(announcement()!!.texts().contains("今晚 2 点停机维护"))
        assertTrue(shown<AdActivityDialog>() != null)
    }

    @Test
    fun adActivitiesShowOnceWithValidOnesAndReportSigned() {
        noUpdate()
        start()
        idleUntil { shown<AdActivityDialog>() != null }
        val dialog = shown<AdActivityDialog>()!!
        assertTrue("新人福利：看片领积分" in dialog.texts())
        dialog.findViewById<View>(R.id.tv_join).performClick()
        idleUntil { "邀请好友，免广告一周" in dialog.texts() }
        // the stand-in answers success only for a correct sign
        assertEquals("参与成功，获得10积分", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.tv_join).performClick()
        // the expired third activity is not offered
        idleUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)
        // one popup per launch: none is left under it
        assertNull(shown<AdActivityDialog>())
        // Each successful join adds one entry to activityReports, so two joins leave 2.
        assertEquals(2, apiServer.server.data().getAsJsonArray("activityReports").size())
    }

    @Test
    fun announcementNotAgainStaysAway() {
        noUpdate()
        synchronized(apiServer.server.data()) {
            // Overrides the seed's notice, so the text found proves the dialog shows
            // config.systemNotice.
            apiServer.server.data().getAsJsonObject("config").addProperty("systemNotice", "周末服务升级")
        }
        start()
        idleUntil { announcement() != null }
        val dialog = announcement()!!
        assertTrue("周末服务升级" in dialog.texts())
        // The negative button dismisses the notice and stores true under home_system_notice_1.0_1,
        // which the next launch reads.
        dialog.findViewById<View>(R.id.tv_dialog_negative).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(Prefs.getBoolean("home_system_notice_1.0_1"))

        // A second launch in the same test reads the stored flag. Idling after home gives a late
        // announcement the chance to appear before asserting there is none.
        val again = start()
        idleUntil { home(again) }
        ShadowLooper.idleMainLooper()
        assertNull(announcement())
    }

    @Test
    fun failedUpdateCheckStillFinishesTheLaunch() {
        // Without appVersion the update check fails, yet the launch must still reach home and show
        // both the announcement and the ad popup.
        synchronized(apiServer.server.data()) { apiServer.server.data().remove("appVersion") }
        val activity = start()
        idleUntil { home(activity) && announcement() != null && shown<AdActivityDialog>() != null }
        assertTrue(home(activity))
        assertTrue(announcement() != null && shown<AdActivityDialog>() != null)
    }

    @Test
    fun messageBadgeShowsUnreadSum() {
        noUpdate()
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })
        val activity = start()
        // Child 2 of the bottom bar is the message tab. Its visible texts are the label and the
        // badge, compared after sorting so their order does not matter.
        val messageTab = (activity.findViewById<ViewGroup>(R.id.bvb)).getChildAt(2)
        idleUntil { "4" in texts(messageTab) }
        // unread in the seed for user 1: system, comment, like, follow
        assertEquals(listOf("消息", "4").sorted(), texts(messageTab).sorted())
        val messages = activity.supportFragmentManager.fragments.first { it is MessageFragment }.requireView()
        assertEquals("4条未读", messages.findViewById<TextView>(R.id.tv_message_count).text.toString())
    }

    @Test
    fun meTabAsksForTheInterstitialWhichNeverFills() {
        noUpdate()
        val activity = start()
        idleUntil { home(activity) }
        // Counts requests for the userCenterAd slot. Taking a before value keeps requests made
        // before this point out of the check.
        val asked = { InterstitialLoader.getRequests().count { it == "userCenterAd" } }
        val before = asked()
        activity.setCurrentTab(3)
        idleUntil { asked() == before + 1 }
        assertEquals(before + 1, asked())
        // no fill resets the guard, so showing the tab again asks again
        activity.setCurrentTab(0)
        activity.setCurrentTab(3)
        idleUntil { asked() == before + 2 }
        assertEquals(before + 2, asked())
        assertFalse(activity.isFinishing)
        assertFalse(MMKV.defaultMMKV().containsKey("home_interstitial_time"))
    }
}
