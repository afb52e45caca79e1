package com.lanlatra.video.modules.room

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.row
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.widget.SwitchButton
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules_player.R
import io.rong.imlib.ImHub
import io.rong.imlib.model.ChatRoomMemberAction
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** 放映厅内：视频、同步、聊天、私密设置与分享（另一位用户用 IM 替身的第二个客户端） */
@RunWith(RobolectricTestRunner::class)
class RoomInRoomTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    private val controllers = ArrayList<ActivityController<out Activity>>()

    private val received = ArrayList<Message>()

    private val entries = LinkedHashMap<String, String>()

    @Before
    fun signIn() {
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; nickname = "小蓝"; setToken("token-user-1") })
        GlobalData.getInstance().put(ConfigBean::class.java, ConfigBean())
    }

    @After
    fun destroy() {
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    private fun openRoom(extras: Intent.() -> Unit): PlayerRoomDetailActivity {
        val intent = Intent(app, PlayerRoomDetailActivity::class.java).apply(extras)
        val controller = Robolectric.buildActivity(PlayerRoomDetailActivity::class.java, intent).setup()
        controllers.add(controller)
        val activity = controller.get()
        idleUntil { activity.findViewById<TextView>(R.id.tv_vod_name).text.isNotEmpty() }
        return activity
    }

    /** 第二个 IM 客户端：以 userId 进入 roomId，记下收到的消息和条目 */
    private fun other(userId: String, roomId: String): ImHub.Session =
        ImHub.get().connect(ImHub.get().registerToken(userId), object : ImHub.Listener {
            override fun onMessage(message: Message) { received.add(message) }
            override fun onMemberActions(roomId: String, actions: List<ChatRoomMemberAction>) {}
            override fun onKvUpdate(roomId: String, entries: Map<String, String>) { this@RoomInRoomTest.entries.putAll(entries) }
            override fun onKvRemove(roomId: String, entries: Map<String, String>) {}
            override fun onDestroyed(roomId: String) {}
            override fun onKicked() {}
        })!!.also { assertTrue(it.join(roomId)) }

    private fun View.player(): VideoView<*>? = when (this) {
        is VideoView<*> -> this
        is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).player() }.firstOrNull()
        else -> null
    }

    private val Activity.player get() = window.decorView.player()!!

    /** 分享面板里点 id 对应的平台 */
    private fun pickPlatform(id: Int) {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_share)
        (0 until list.adapter!!.itemCount).map { list.row(it) }.first { it.id == id }.performClick()
    }

    @Suppress("UNCHECKED_CAST")
    private fun PlayerRoomDetailActivity.messages() =
        (findViewById<RecyclerView>(R.id.rv_chat).adapter as BaseRecyclerViewAdapter<VideoChatMessage>).getItems()

    private fun roomId() = apiServer.server.data().getAsJsonArray("rooms").map { it.asJsonObject }
        .first { it["master"].asJsonObject["id"].asInt == 1 }["roomId"].asString

    private fun waitFor(done: () -> Boolean) {
        idleUntil(done)
        assertTrue(done())
    }

    @Test
    fun enteringLoadsTheRoomVideoAndPlaysItsEpisode() {
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        assertEquals("剧集：山河远行", room.findViewById<TextView>(R.id.tv_vod_name).text.toString())
        assertTrue(room.findViewById<RecyclerView>(R.id.rv_anthology).adapter!!.itemCount > 1)
        waitFor { room.player.isPlaying }
        assertTrue(room.player.url!!.isNotEmpty())
    }

    @Test
    fun membersFollowTheMasterStatusAndAskForIt() {
        val master = other("3", "4001")
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        waitFor { room.player.isPlaying }
        // 成员开播即请求房主进度
        waitFor { entries["memberSync"]?.contains("\"type\":1") == true }
        master.setEntry("4001", "masterVideoStatusByUserId", "{\"memberId\":\"all\",\"pos\":1,\"position\":60000,\"playerType\":1}", false)
        waitFor { room.playerControl.playerPos == 1 && room.player.isPlaying }
        master.setEntry("4001", "masterVideoStatusByUserId", "{\"memberId\":\"all\",\"pos\":1,\"position\":90000,\"playerType\":2}", false)
        waitFor { room.player.currentPlayState == VideoView.STATE_PAUSED }
        assertTrue(room.player.currentPosition >= 90000)
        // 发给别人的状态不理会
        master.setEntry("4001", "masterVideoStatusByUserId", "{\"memberId\":\"4\",\"pos\":0,\"position\":0,\"playerType\":1}", false)
        assertEquals(VideoView.STATE_PAUSED, room.player.currentPlayState)
        master.close()
    }

    @Test
    fun masterAnswersASyncRequestAndSeeksForEveryone() {
        val room = openRoom { putExtra("video_id", 1) }
        waitFor { room.player.isPlaying }
        val member = other("2", roomId())
        member.setEntry(roomId(), "memberSync", "{\"memberId\":2,\"type\":1}", false)
        waitFor { entries["masterVideoStatusByUserId"]?.contains("\"memberId\":\"2\"") == true }
        assertTrue(entries["masterVideoStatusByUserId"]!!.contains("\"playerType\":1"))
        room.findViewById<View>(R.id.iv_sync_progress).performClick()
        waitFor { entries["masterVideoStatusByUserId"]?.contains("\"memberId\":\"all\"") == true }
        member.close()
    }

    @Test
    fun chatMessagesGoBothWaysWithTheRoomNickname() {
        val master = other("3", "4001")
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        room.findViewById<EditText>(R.id.et_input).setText("一起看")
        room.findViewById<View>(R.id.tv_send).performClick()
        waitFor { received.isNotEmpty() }
        val sent = received[0].content as TextMessage
        assertEquals("一起看", sent.content)
        assertEquals("小蓝", sent.extra)
        waitFor { room.messages().any { it.content == "一起看" } }

        master.send(Message.obtain("4001", io.rong.imlib.model.Conversation.ConversationType.CHATROOM, TextMessage.obtain("欢迎").apply { extra = "放映员" }))
        waitFor { room.messages().any { it.content == "欢迎" } }
        assertEquals("放映员", room.messages().last().nickName)
        master.close()
    }

    @Test
    fun masterSwitchesPrivacyAndAFailureRevertsToPublic() {
        val room = openRoom { putExtra("video_id", 1) }
        val switch = room.findViewById<SwitchButton>(R.id.sb_private)
        switch.isChecked = false
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_code).setText("2468")
        dialog.findViewById<View>(R.id.tv_yes).performClick()
        val stored = { apiServer.server.data().getAsJsonArray("rooms").map { it.asJsonObject }.first { it["roomId"].asString == roomId() } }
        waitFor { stored()["privateStatus"].asInt == 2 }
        assertEquals("2468", stored()["privateCode"].asString)

        // 服务端拒绝：回到公开并提示
        stored()["master"].asJsonObject.addProperty("id", 9)
        room.findViewById<View>(R.id.tv_private).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_positive).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "网络访问失败，请稍后设置" }
        assertTrue(switch.isChecked)
        assertEquals("公开放映厅", room.findViewById<TextView>(R.id.tv_private).text.toString())
    }

    @Test
    fun sharePickerRunsEachPlatformsOwnAction() {
        val room = openRoom { putExtra("video_id", 1) }
        pickPlatform(R.id.tv_share_copy_link)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.contains("#R${roomId()}#"))

        room.findViewById<View>(R.id.iv_add_member).performClick()
        pickPlatform(R.id.tv_share_wx)
        assertEquals("您需要安装微信客户端", ShadowToast.getTextOfLatestToast())

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        room.findViewById<View>(R.id.iv_add_member).performClick()
        pickPlatform(R.id.tv_share_qq)
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", shadowOf(app).nextStartedActivity.component!!.className)

        room.findViewById<View>(R.id.iv_add_member).performClick()
        pickPlatform(R.id.tv_share_more)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
    }

    private fun toastIs(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun masterPicksAndAdvancesEpisodesAndCompletionPlaysTheNext() {
        val room = openRoom { putExtra("video_id", 1) }
        waitFor { room.player.isPlaying }
        room.findViewById<View>(R.id.iv_next).performClick()
        waitFor { room.playerControl.playerPos == 1 && room.player.isPlaying }
        assertTrue(room.player.url!!.endsWith("1-1-2.mp4"))
        room.findViewById<View>(R.id.tv_anthology).performClick()
        val anthology = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_set)
        (0 until 3).map { anthology.row(it).findViewById<View>(R.id.tv_set) }.first { it.tag == 0 }.performClick()
        waitFor { room.playerControl.playerPos == 0 && room.player.isPlaying }

        room.player.seekTo(VideoView.DURATION - 1000)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        toastIs("自动为你播放下一集")
        waitFor { room.playerControl.playerPos == 1 && room.player.isPlaying }

        com.tencent.mmkv.MMKV.defaultMMKV().encode("video_keep_play", false)
        room.player.seekTo(VideoView.DURATION - 1000)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val retry = room.findViewById<View>(R.id.ll_retry)
        assertTrue((retry.parent as View).isShown)
        retry.performClick()
        waitFor { room.player.isPlaying }
        assertEquals(1, room.playerControl.playerPos)
    }

    @Test
    fun membersCannotPickEpisodesOrDragTheSeekBar() {
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        room.findViewById<View>(R.id.tv_anthology).performClick()
        assertEquals(room.getString(R.string.player_room_anthology), ShadowToast.getTextOfLatestToast())
        val down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 5f, 0)
        assertFalse(room.findViewById<View>(R.id.seekBar).onTouchEvent(down))
    }

}
