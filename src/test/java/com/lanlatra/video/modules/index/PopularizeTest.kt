/*
 * Exercises the invite screen under Robolectric against the ApiServerRule fake backend, whose JSON
 * data the tests seed and later read back. setUp fixes ANDROID_ID and adds two device records, so
 * this device holds code LT2000 and has one invitee. start() launches MainActivity first so the
 * config carrying shareUrl is fetched, then opens PopularizeActivity. The tests cover the invite
 * labels, the fallback when the free-ad time request fails, a QR code decoded from the generated
 * share image, link copying, share reporting, and the file-provider handoff. Share reports are
 * confirmed by polling the device record's "shares" field on the server.
 */
package com.lanlatra.video.modules.index

import apiserver.idleUntil
import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.provider.Settings
import android.widget.TextView
import apiserver.ApiServer
import apiserver.ApiServerRule
import android.content.Intent
import android.net.Uri
import app.share.ShareDialog
import app.share.ShareImageExport
import com.lanlatra.basic.service.ServiceLocator
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.lanlatra.basic.global.AppConfig
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.video.feature.base.dialog.ShareAppDialog
import com.lanlatra.video.modules.index.bean2.PopularizeShareInfo
import com.lanlatra.video.modules_index.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode gives real bitmap pixels, which the QR decode in
 * shareImageCarriesQrCodeOfShareLink depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PopularizeTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * A getter, so every read goes back to the server's current config instead of caching a value
     * at construction.
     */
    private val shareUrl get() = apiServer.server.data().getAsJsonObject("config").get("shareUrl").asString

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The same "test-device" string is the key that device() uses to find this device's
        // record.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        // 本设备已登记（邀请码 LT2000），并邀请过一台设备
        val devices = apiServer.server.data().getAsJsonObject("popularize").getAsJsonArray("devices")
        devices.add(JsonObject().apply {
            addProperty("device", "test-device")
            addProperty("inviteCode", "LT2000")
            add("invitedBy", null)
            // Seconds since the epoch plus 86400 (24 hours), so the stored free-ad end lies one
            // day in the future.
            addProperty("freeAdUntil", System.currentTimeMillis() / 1000 + 86400)
            addProperty("shares", 0)
        })
        // This record's invitedBy matches the first record's code, making it the single invitee
        // that "已邀请 1 人" expects.
        devices.add(JsonObject().apply {
            addProperty("device", "friend-device")
            addProperty("inviteCode", "LT2001")
            addProperty("invitedBy", "LT2000")
            addProperty("freeAdUntil", 0)
            addProperty("shares", 0)
        })
    }

    /** The app launches first (it fetches the config with the share link), then the popularize page opens. */
    private fun start(): PopularizeActivity {
        // Granted before either activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity showing "热播推荐" is the test's sign that startup has finished before the
        // popularize page opens.
        idleUntil { "热播推荐" in MainActivityTest.visibleTexts(main) }
        return Robolectric.buildActivity(PopularizeActivity::class.java).setup().get()
    }

    /**
     * Reflection with isAccessible = true lets the test build the callback even when its
     * constructor is not public.
     */
    private fun newShareCallback(): ShareImageExport.ShareImageCallback =
        Class.forName("com.lanlatra.video.modules.index.util.PopularizeShareCallback")
            .getDeclaredConstructor().apply { isAccessible = true }
            .newInstance() as ShareImageExport.ShareImageCallback

    /**
     * The QR text and the clipboard text must equal this string exactly, so the query order i,
     * aid, pid, v matters.
     */
    private fun expectedLink(): String {
        val app = RuntimeEnvironment.getApplication()
        return "$shareUrl?i=LT2000&aid=${AppConfig.Platform.getAppId()}&pid=${AppConfig.Platform.getPlatformId()}" +
            "&v=${AppInfoUtil.getVersionName(app)}"
    }

    /**
     * Re-reads the server data on every call, so polling sees updates; first() throws if no
     * "test-device" record exists.
     */
    private fun device() = apiServer.server.data().getAsJsonObject("popularize").getAsJsonArray("devices")
        .map { it.asJsonObject }.first { it.get("device").asString == "test-device" }

    @Test
    fun popularizeActivityShowsInviteInfo() {
        val activity = start()
        val code = { activity.findViewById<TextView>(R.id.tv_invite_code)?.text?.toString() }
        // The other labels are read only after the invite code appears, on the assumption that
        // they are filled by then.
        idleUntil { code() == "我的邀请码：LT2000" }
        assertEquals("我的邀请码：LT2000", code())
        assertEquals("已邀请 1 人", activity.findViewById<TextView>(R.id.tv_invite_num).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tv_free_ad_time).text.startsWith("免广告至 "))
        // The server records every request as "METHOD path"; the page is expected to have posted a
        // device registration.
        val paths = apiServer.server.received().map { it.method + " " + it.path }
        assertTrue(paths.toString(), "POST api/v2/device/registration" in paths)
    }

    @Test
    fun inviteInfoShowsWhenTheFreeAdTimeFails() {
        // Overrides only the invite-time route with a 500, so the invite code still loads while
        // the free-ad label falls back.
        apiServer.server.route("GET", "api/v2/device/invitetime") { throw ApiServer.ApiError.of(500, "服务繁忙") }
        val activity = start()
        val code = { activity.findViewById<TextView>(R.id.tv_invite_code)?.text?.toString() }
        idleUntil { code() == "我的邀请码：LT2000" }
        assertEquals("我的邀请码：LT2000", code())
        assertEquals("暂无免广告时间", activity.findViewById<TextView>(R.id.tv_free_ad_time).text.toString())
    }

    @Test
    fun shareImageCarriesQrCodeOfShareLink() {
        val activity = start()
        var image: Bitmap? = null
        // image is read right after this call, so the test depends on the callback firing
        // synchronously.
        newShareCallback().createShareBitmap(activity, PopularizeShareInfo("LT2000")) { bitmap, _ -> image = bitmap }
        // JUnit's assertNotNull returns nothing, so let discards that result and takes image!!
        // instead.
        val bitmap = assertNotNull(image).let { image!! }
        // One ARGB int per pixel, for example 90000 entries for a 300×300 image.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // TRY_HARDER makes ZXing search more thoroughly, which helps find a QR code that sits
        // inside a larger composed image.
        val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true))
        assertEquals(expectedLink(), result.text)
    }

    @Test
    fun copyLinkPutsLinkOnClipboardAndReports() {
        val activity = start()
        val callback = newShareCallback()
        // The callback receives the share info through createShareBitmap before the copy is
        // requested.
        callback.createShareBitmap(activity, PopularizeShareInfo("LT2000")) { _, _ -> }
        callback.shareCopyLink(activity)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(expectedLink(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast())
        // The share report is sent asynchronously, so "shares" is polled until it moves from 0 to
        // 1.
        idleUntil { device().get("shares").asInt == 1 }
        assertEquals(1, device().get("shares").asInt)
    }

    @Test
    fun shareToAppShowsTheHintAndReports() {
        val activity = start()
        // The test waits for the invite info to load before clicking share, so the share has data
        // to work with.
        idleUntil { activity.findViewById<TextView>(R.id.tv_invite_code)?.text?.isNotEmpty() == true }
        activity.findViewById<TextView>(R.id.tv_share_app).performClick()
        idleUntil { device().get("shares").asInt == 1 }
        assertTrue(ShadowDialog.getLatestDialog() is ShareAppDialog && ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, device().get("shares").asInt)
    }

    @Test
    fun shareDialogHandsTheImageToTheAppThroughTheFileProvider() {
        val activity = start()
        val image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        // !! fails the test at once if no ShareDialog service is registered.
        ServiceLocator.getService(ShareDialog::class.java)!!.shareBitmapToWeChat(activity, image, "推广")
        // nextStartedActivity returns the intent Robolectric recorded for the most recent
        // startActivity call.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("com.tencent.mm", intent.`package`)
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.lanlatra.video.fileprovider/share/share_image.png", uri.toString())
        // Confirms that the file behind the content URI path was actually written to the cache and
        // is not empty.
        assertTrue(java.io.File(activity.cacheDir, "share/share_image.png").length() > 0)
    }
}
