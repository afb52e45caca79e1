/*
 * Checks the video share features against a fake API server under Robolectric with native
 * graphics. Each test builds a bare activity or the detail screen, drives VideoShareCallback or
 * VideoShareCallbackV2 asynchronously, and waits with idleUntil until the result callback fires.
 * Rendered bitmaps are read back as pixels. The QR code is decoded with ZXing and compared with a
 * link built from the configured share URL, the stored invite code and the app identifiers.
 * Private view fields are read by reflection so the texts laid out on a card can be asserted, and
 * shared-storage writes are captured through the shadow content resolver.
 */
package com.lanlatra.video.modules.player

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.lanlatra.basic.global.AppConfig
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules.player.utils.VideoShareCallback
import com.lanlatra.video.modules.player.utils.VideoShareCallbackV2
import com.lanlatra.video.modules_player.R
import com.tencent.mmkv.MMKV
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
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

/**
 * Native graphics mode makes bitmaps hold real drawn pixels, which the QR decoding and the PNG
 * round trip below depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoShareTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val shareUrl = "https://share.example.com/v"

    /**
     * A single instance shared by the tests of one run; withCover mutates it in place, so its
     * vodPic only stays empty until a test calls withCover.
     */
    private val detail: VideoDetail = Gson().fromJson(
        """{"id":7,"name":"测试影片","vodYear":"2020","vodClass":"剧情","vodArea":"中国","vodBlurb":"简介","vodPic":""}""",
        VideoDetail::class.java
    )

    /** 给影片一张本地封面 */
    private fun withCover(activity: FragmentActivity): VideoDetail {
        // Writes a blank 40x60 PNG into the activity cache so the card has a cover that really
        // loads.
        val file = File(activity.cacheDir, "cover.png")
        FileOutputStream(file).use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // apply changes the shared detail itself and returns that same object, not a copy.
        return detail.apply { vodPic = "file://" + file.absolutePath }
    }

    /** 另一部影片，封面地址指向不存在的文件 */
    private val another: VideoDetail = Gson().fromJson(
        """{"id":8,"name":"第二部","vodYear":"2021","vodBlurb":"第一行简介\n第二行简介\n第三行简介","vodPic":"file:///no/such/cover.png"}""",
        VideoDetail::class.java
    )

    @Before
    fun setUp() {
        // Both values set here end up in the share link that expectedLink rebuilds, so they must
        // be in place before any share call.
        apiServer.loadAppConfig { addProperty("shareUrl", shareUrl) }
        MMKV.defaultMMKV().encode("invite_code", "LT2000")
    }

    private fun start(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun expectedLink(): String =
        "$shareUrl?i=LT2000&aid=${AppConfig.Platform.getAppId()}&pid=${AppConfig.Platform.getPlatformId()}" +
            "&v=${AppInfoUtil.getVersionName(RuntimeEnvironment.getApplication())}"

    private fun decodeQr(bitmap: Bitmap): String {
        // Copies every ARGB pixel row by row (stride equals width) so ZXing can compute luminance
        // from them.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // TRY_HARDER trades speed for a better chance of finding the code; if no code is found,
        // decode throws and the test fails.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
    }

    @Test
    fun shareCardShowsTheVideoAndCopyLinkPutsTheLinkOnTheClipboard() {
        val activity = start()
        val callback = VideoShareCallback()
        var image: Bitmap? = null
        // The second callback argument is ignored; only the bitmap matters here.
        callback.createShareBitmap(activity, withCover(activity)) { bitmap, _ -> image = bitmap }
        idleUntil { image != null }
        assertNotNull(image)
        // The QR code drawn on the card must encode exactly the expected link, parameter order
        // included.
        assertEquals(expectedLink(), decodeQr(image!!))
        // The card view is held privately behind a WeakReference, so it is reached by reflection;
        // the later cast fails if the reference has already been cleared.
        val card = callback.javaClass.getDeclaredField("mScreenshotView").apply { isAccessible = true }
            .get(callback) as WeakReference<*>
        val view = card.get() as View
        assertEquals("测试影片", view.findViewById<TextView>(R.id.tv_video_name).text.toString())
        // The status line joins year, class and area with " | ".
        assertEquals("2020 | 剧情 | 中国", view.findViewById<TextView>(R.id.tv_status).text.toString())
        callback.shareCopyLink(activity)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(expectedLink(), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun nextVideosCardShowsItsIntroAndIsSavedOnceItsCoverFails() {
        val activity = start()
        val callback = VideoShareCallback()
        var image: Bitmap? = null
        // A blurb of only a space gives the first card a blank intro, so its height differs from
        // the second card's.
        callback.createShareBitmap(activity, withCover(activity).apply { vodBlurb = " " }) { bitmap, _ -> image = bitmap }
        idleUntil { image != null }
        val view = (callback.javaClass.getDeclaredField("mScreenshotView").apply { isAccessible = true }
            .get(callback) as WeakReference<*>).get() as View
        val first = image!!
        // Reset so the wait below only ends once the second card is delivered.
        image = null
        // The second video's cover points at a missing file, so this card is built with a failed
        // cover load; the test does not wait before asking to save.
        callback.createShareBitmap(activity, another) { bitmap, _ -> image = bitmap }
        val saved = ByteArrayOutputStream()
        // The next MediaStore insert gets id 1, so the content URI the save produces is
        // EXTERNAL_CONTENT_URI/1, and the stream registered for it collects the written bytes.
        shadowOf(activity.contentResolver).setNextDatabaseIdForInserts(1)
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)
        // Saving is requested while the second card is still pending; the assertions below require
        // that it saves the second card, not the first.
        callback.shareSaveLocal(activity)
        idleUntil { image != null }
        assertNotNull(image)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_label2).visibility)
        val savedImage = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        // Equal heights tie the saved file to the second card, and the unequal height against the
        // first rules out a save of the stale card.
        assertEquals(image!!.height, savedImage.height)
        assertTrue(first.height != savedImage.height)
    }

    @Test
    fun weChatShareOfASeededVideoSendsItsPoster() {
        // The video id is passed as a String extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("video_id", "2")
        val controller = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup()
        val activity = controller.get()
        // The detail screen loads the video from the fake server; sharing needs it loaded first.
        idleUntil { activity.videoDetail != null }
        activity.findViewById<View>(R.id.fl_share).performClick()
        // Item 0 of the share dialog is the one expected to target WeChat.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        var sent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // sent.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { sent = it } != null }
        assertEquals("com.tencent.mm", sent!!.`package`)
        assertEquals("image/png", sent!!.type)
        assertNotNull(sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Walks the activity through its teardown callbacks.
        controller.pause().stop().destroy()
    }

    @Test
    fun posterIsCreated() {
        val activity = start()
        var poster: Bitmap? = null
        VideoShareCallbackV2().createPoster(activity, withCover(activity)) { poster = it }
        idleUntil { poster != null }
        // Only checks that a non-empty bitmap came back from the cover-bearing video.
        assertTrue(poster!!.width > 0 && poster!!.height > 0)
    }

    @Test
    fun nextPosterShowsItsOwnVideoWithoutACover() {
        val activity = start()
        val factory = VideoShareCallbackV2()
        var poster: Bitmap? = null
        factory.createPoster(activity, withCover(activity)) { poster = it }
        idleUntil { poster != null }
        // Keeps the poster view from the first call so the next call can be shown to reuse and
        // refill that same view.
        val view = (factory.javaClass.getDeclaredField("mPosterView").apply { isAccessible = true }
            .get(factory) as WeakReference<*>).get() as View
        poster = null
        // The second video has no readable cover; a poster must still be delivered.
        factory.createPoster(activity, another) { poster = it }
        idleUntil { poster != null }
        assertNotNull(poster)
        assertEquals("第二部", view.findViewById<TextView>(R.id.tv_title).text.toString())
        // The summary keeps all three lines of the blurb, line breaks included.
        assertEquals("第一行简介\n第二行简介\n第三行简介", view.findViewById<TextView>(R.id.tv_summary).text.toString())
    }
}
