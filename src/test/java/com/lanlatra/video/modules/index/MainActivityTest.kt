package com.lanlatra.video.modules.index

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServerRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /** Starts the launcher with storage granted and runs it until the screen shows [expected]. */
    private fun start(expected: String): ActivityController<MainActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val deadline = System.currentTimeMillis() + 10_000
        while (expected !in visibleTexts(controller.get()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        return controller
    }

    @Test
    fun launcherShowsTabsAndHomeColumns() {
        val activity = start("热播推荐").get()
        val texts = visibleTexts(activity)
        listOf("首页", "广场", "消息", "我的", "热播推荐").forEach { assertTrue("$it in $texts", it in texts) }
        if (System.getProperty("start.print") != null) texts.forEach(::println)
    }

    companion object {
        /** The texts of the visible text views, in layout order. */
        fun visibleTexts(activity: MainActivity): List<String> {
            val texts = ArrayList<String>()
            fun walk(view: View) {
                if (view.visibility != View.VISIBLE) return
                if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            return texts
        }
    }
}
