package com.lanlatra.video.modules.room

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import com.google.gson.JsonObject
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.basic.widget.SwitchButton
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules_player.R
import io.rong.imlib.ImHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class RoomTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val data get() = apiServer.server.data()

    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun signIn() {
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; nickname = "小蓝"; setToken("token-user-1") })
    }

    @After
    fun destroy() {
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T {
        intent.setClass(RuntimeEnvironment.getApplication(), cls)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    private fun room(roomId: String): JsonObject? =
        data.getAsJsonArray("rooms").map { it.asJsonObject }.firstOrNull { it["roomId"].asString == roomId }

    @Suppress("UNCHECKED_CAST")
    private fun PlayerRoomDetailActivity.messages() =
        (findViewById<RecyclerView>(R.id.rv_chat).adapter as BaseRecyclerViewAdapter<VideoChatMessage>).getItems()

    private fun PlayerRoomDetailActivity.status() = (findViewById<View>(R.id.fl_container).parent as StatusLayout).status

    @Test
    fun createRoomConnectsJoinsAndShowsMasterControls() {
        val activity = open(PlayerRoomDetailActivity::class.java, Intent().putExtra("video_id", 1))
        idleUntil { activity.messages().isNotEmpty() }
        val created = data.getAsJsonArray("rooms").map { it.asJsonObject }.first { it["master"].asJsonObject["id"].asInt == 1 }
        val roomId = created["roomId"].asString
        assertEquals(listOf("1"), ImHub.get().members(roomId))
        assertTrue(activity.messages()[0].content.startsWith("欢迎和更多的人一起看剧聊剧"))
        assertTrue(activity.isRoomMaster())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sb_private).visibility)
        assertTrue(activity.findViewById<SwitchButton>(R.id.sb_private).isChecked)
        idleUntil { activity.status() == StatusLayout.STATUS_CONTENT }
        assertEquals("剧集：山河远行", activity.findViewById<TextView>(R.id.tv_vod_name).text.toString())
    }
}
