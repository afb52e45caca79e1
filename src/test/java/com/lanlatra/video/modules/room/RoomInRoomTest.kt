/*
 * Drives the watch-room screen end to end under Robolectric. The signed-in user is user 1, the
 * fake API server supplies rooms and videos, and a second client on the in-process IM hub plays
 * the other side. That client records each message it receives into received and each room
 * key/value update into entries, so tests can assert what the screen sent and can push status,
 * chat or member entries back. Rooms opened by video_id are looked up later as the room whose
 * master is user 1, while room "4001" is joined as a member. Activity controllers built here are
 * kept and destroyed after each test unless a test already destroyed them.
 */
package com.lanlatra.video.modules.room

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import apiserver.row
import com.dueeeke.videoplayer.player.VideoView
import com.google.gson.JsonParser
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.widget.SwitchButton
import com.lanlatra.video.modules.player.dialog.Emoticon
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules.room.widget.ErrorVideoControllerView
import com.lanlatra.video.modules.user.activity.PersonalPageActivity
import com.lanlatra.video.modules_player.R
import io.rong.imlib.ImHub
import io.rong.imlib.model.ChatRoomMemberAction
import io.rong.imlib.model.Message
import io.reactivex.rxjava3.plugins.RxJavaPlugins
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
import java.io.File

/** 放映厅内：视频、同步、聊天、私密设置与分享（另一位用户用 IM 替身的第二个客户端） */
@RunWith(RobolectricTestRunner::class)
class RoomInRoomTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * Read anew on each access, so it always names the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private val controllers = ArrayList<ActivityController<out Activity>>()

    /**
     * Filled on the IM callback of any second client, in arrival order; tests read it by index or
     * with any.
     */
    private val received = ArrayList<Message>()

    /**
     * Last value seen for each room entry key; later updates overwrite earlier ones through
     * putAll, and removals are not applied.
     */
    private val entries = LinkedHashMap<String, String>()

    @Before
    fun signIn() {
        // User id 1 with nickname 小蓝 is what rooms and chat messages below are checked against.
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; nickname = "小蓝"; setToken("token-user-1") })
        apiServer.loadAppConfig()
    }

    @After
    fun destroy() {
        // Skips activities a test has already destroyed, so teardown is not run on them twice.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    private fun openRoom(extras: Intent.() -> Unit): PlayerRoomDetailActivity {
        // extras fill the intent with either a room id to join or a video id to start a room from.
        val intent = Intent(app, PlayerRoomDetailActivity::class.java).apply(extras)
        val controller = Robolectric.buildActivity(PlayerRoomDetailActivity::class.java, intent).setup()
        controllers.add(controller)
        val activity = controller.get()
        // The room counts as opened once the video name is on screen, so callers may read details
        // right away.
        idleUntil { activity.findViewById<TextView>(R.id.tv_vod_name).text.isNotEmpty() }
        return activity
    }

    /** 第二个 IM 客户端：以 userId 进入 roomId，记下收到的消息和条目 */
    private fun other(userId: String, roomId: String): ImHub.Session =
        ImHub.get().connect(ImHub.get().registerToken(userId), object : ImHub.Listener {
            // Every session created here shares the same received list and entries map.
            override fun onMessage(message: Message) { received.add(message) }
            override fun onMemberActions(roomId: String, actions: List<ChatRoomMemberAction>) {}
            // The qualified name is needed because the parameter entries shadows the field of the
            // same name.
            override fun onKvUpdate(roomId: String, entries: Map<String, String>) { this@RoomInRoomTest.entries.putAll(entries) }
            override fun onKvRemove(roomId: String, entries: Map<String, String>) {}
            override fun onDestroyed(roomId: String) {}
            override fun onKicked() {}
        })!!.also { assertTrue(it.join(roomId)) }

    /**
     * Depth-first, parent before children; the sequence is lazy, so callers that take the first
     * match stop early.
     */
    private fun View.descendants(): Sequence<View> = sequenceOf(this) +
        ((this as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { group.getChildAt(it).descendants() } } ?: emptySequence())

    /**
     * The first VideoView in the window; first throws if the screen has none.
     */
    private val Activity.player get() = window.decorView.descendants().filterIsInstance<VideoView<*>>().first()

    /** 分享面板里点 id 对应的平台 */
    private fun pickPlatform(id: Int) {
        // Reads the share panel of the latest dialog and clicks the first row whose view id
        // matches; first throws if the platform is absent.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_share)
        (0 until list.adapter!!.itemCount).map { list.row(it) }.first { it.id == id }.performClick()
    }

    /**
     * The adapter's item type is not checked at runtime, hence the suppressed warning.
     */
    @Suppress("UNCHECKED_CAST")
    private fun PlayerRoomDetailActivity.messages() =
        (findViewById<RecyclerView>(R.id.rv_chat).adapter as BaseRecyclerViewAdapter<VideoChatMessage>).getItems()

    /**
     * Finds the room whose master is user 1, i.e. the room this user created; first throws before
     * such a room exists.
     */
    private fun roomId() = apiServer.server.data().getAsJsonArray("rooms").map { it.asJsonObject }
        .first { it["master"].asJsonObject["id"].asInt == 1 }["roomId"].asString

    /** 房主最近写下的播放状态 */
    private fun status() = entries["masterVideoStatusByUserId"]?.let { JsonParser.parseString(it).asJsonObject }

    /**
     * idleUntil can return with the condition still false, so it is asserted again to fail the
     * test clearly.
     */
    private fun waitFor(done: () -> Boolean) {
        idleUntil(done)
        assertTrue(done())
    }

    @Test
    fun enteringLoadsTheRoomVideoAndPlaysItsEpisode() {
        // Joining room 4001 loads its video, which the fake data names 剧集：山河远行 with more than one
        // episode.
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        assertEquals("剧集：山河远行", room.findViewById<TextView>(R.id.tv_vod_name).text.toString())
        assertTrue(room.findViewById<RecyclerView>(R.id.rv_anthology).adapter!!.itemCount > 1)
        waitFor { room.player.isPlaying }
        assertTrue(room.player.url!!.isNotEmpty())
    }

    @Test
    fun membersFollowTheMasterStatusAndAskForIt() {
        // User 3 joins first and acts as master by writing the status entry that the screen
        // follows.
        val master = other("3", "4001")
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        waitFor { room.player.isPlaying }
        // 成员开播即请求房主进度
        waitFor { entries["memberSync"]?.contains("\"type\":1") == true }
        // memberId all addresses every member; pos is the episode index, position is in
        // milliseconds and playerType 1 means play, so the member moves to episode 1 and plays.
        master.setEntry("4001", "masterVideoStatusByUserId", "{\"memberId\":\"all\",\"pos\":1,\"position\":60000,\"playerType\":1}", false)
        waitFor { room.playerControl.playerPos == 1 && room.player.isPlaying }
        // playerType 2 means pause; the member pauses at or after 90 000 ms.
        master.setEntry("4001", "masterVideoStatusByUserId", "{\"memberId\":\"all\",\"pos\":1,\"position\":90000,\"playerType\":2}", false)
        waitFor { room.player.currentPlayState == VideoView.STATE_PAUSED }
        assertTrue(room.player.currentPosition >= 90000)
        // 发给别人的状态不理会
        master.setEntry("4001", "masterVideoStatusByUserId", "{\"memberId\":\"4\",\"pos\":0,\"position\":0,\"playerType\":1}", false)
        assertEquals(VideoView.STATE_PAUSED, room.player.currentPlayState)
        // 换集并跳到 600 秒：成员到同一集、同一位置
        master.setEntry("4001", "masterVideoStatusByUserId", "{\"memberId\":\"all\",\"pos\":2,\"position\":600000,\"playerType\":1}", false)
        waitFor { room.playerControl.playerPos == 2 && room.player.isPlaying }
        assertTrue(room.player.currentPosition >= 600000)
        master.close()
    }

    @Test
    fun masterAnswersASyncRequestAndSeeksForEveryone() {
        // Opening by video_id makes user 1 the master of a new room.
        val room = openRoom { putExtra("video_id", 1) }
        waitFor { room.player.isPlaying }
        val member = other("2", roomId())
        // A member asking with type 1 gets a status addressed to its own id, carrying playerType 1
        // while the master plays.
        member.setEntry(roomId(), "memberSync", "{\"memberId\":2,\"type\":1}", false)
        waitFor { entries["masterVideoStatusByUserId"]?.contains("\"memberId\":\"2\"") == true }
        assertTrue(entries["masterVideoStatusByUserId"]!!.contains("\"playerType\":1"))
        // The sync button rebroadcasts the status to all members.
        room.findViewById<View>(R.id.iv_sync_progress).performClick()
        waitFor { entries["masterVideoStatusByUserId"]?.contains("\"memberId\":\"all\"") == true }
        // 房主拖动进度条到一半：成员收到新位置
        room.playerControl.controlWrapper.show()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val bar = room.findViewById<View>(R.id.seekBar)
        // A tap at half the bar width is sent as a DOWN then an UP at the same point.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width / 2f, 5f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.width / 2f, 5f, 0))
        // Accepts any position from 2/5 to 3/5 of VideoView.DURATION, since the tap maps only
        // roughly to the middle.
        waitFor { status()!!["position"].asLong in VideoView.DURATION * 2 / 5..VideoView.DURATION * 3 / 5 }
        assertEquals(1, status()!!["playerType"].asInt)
        member.close()
    }

    @Test
    fun chatMessagesGoBothWaysWithTheRoomNickname() {
        val master = other("3", "4001")
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        room.findViewById<EditText>(R.id.et_input).setText("一起看")
        room.findViewById<View>(R.id.tv_send).performClick()
        waitFor { received.isNotEmpty() }
        // The chat message carries the sender's nickname in extra.
        val sent = received[0].content as TextMessage
        assertEquals("一起看", sent.content)
        assertEquals("小蓝", sent.extra)
        waitFor { room.messages().any { it.content == "一起看" } }
        // The list then holds exactly two items, of types 0 and 2 in that order.
        assertEquals(listOf(0, 2), room.messages().map { it.type })

        // 非文字消息（如图片）不显示，后面的文字照常到
        master.send(Message.obtain("4001", io.rong.imlib.model.Conversation.ConversationType.CHATROOM, object : io.rong.imlib.model.MessageContent() {}))
        // Sender names in the list come from extra, here 放映员.
        master.send(Message.obtain("4001", io.rong.imlib.model.Conversation.ConversationType.CHATROOM, TextMessage.obtain("欢迎").apply { extra = "放映员" }))
        waitFor { room.messages().any { it.content == "欢迎" } }
        // Three items means the non-text message added nothing.
        assertEquals(3, room.messages().size)
        assertEquals("放映员", room.messages().last().nickName)
        master.close()
    }

    @Test
    fun masterSwitchesPrivacyAndAFailureRevertsToPublic() {
        val room = openRoom { putExtra("video_id", 1) }
        val switch = room.findViewById<SwitchButton>(R.id.sb_private)
        // Unchecking the switch starts the switch to private by opening a code dialog.
        switch.isChecked = false
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_code).setText("2468")
        dialog.findViewById<View>(R.id.tv_yes).performClick()
        // Re-reads the server data on each call, so it sees updates the screen caused.
        val stored = { apiServer.server.data().getAsJsonArray("rooms").map { it.asJsonObject }.first { it["roomId"].asString == roomId() } }
        // privateStatus 2 marks the room private on the server, stored together with the entered
        // code.
        waitFor { stored()["privateStatus"].asInt == 2 }
        assertEquals("2468", stored()["privateCode"].asString)

        // 服务端拒绝：回到公开并提示
        stored()["master"].asJsonObject.addProperty("id", 9)
        room.findViewById<View>(R.id.tv_private).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_positive).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "网络访问失败，请稍后设置" }
        // On failure the switch is checked again and the label returns to 公开放映厅.
        assertTrue(switch.isChecked)
        assertEquals("公开放映厅", room.findViewById<TextView>(R.id.tv_private).text.toString())
    }

    @Test
    fun sharePickerRunsEachPlatformsOwnAction() {
        val room = openRoom { putExtra("video_id", 1) }
        // No click is needed here: after the room opens, the share panel is already the latest
        // dialog.
        pickPlatform(R.id.tv_share_copy_link)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The copied text must contain the room id wrapped as #R…#; the text itself is the
        // assertion message.
        assertTrue(clip, clip.contains("#R${roomId()}#"))

        room.findViewById<View>(R.id.iv_add_member).performClick()
        pickPlatform(R.id.tv_share_wx)
        // With no WeChat package installed, choosing WeChat only shows a toast.
        assertEquals("您需要安装微信客户端", ShadowToast.getTextOfLatestToast())

        // Installing the QQ package in the shadow package manager lets the QQ choice start its
        // activity.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        room.findViewById<View>(R.id.iv_add_member).performClick()
        pickPlatform(R.id.tv_share_qq)
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", shadowOf(app).nextStartedActivity.component!!.className)

        room.findViewById<View>(R.id.iv_add_member).performClick()
        pickPlatform(R.id.tv_share_more)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)

        // 全屏标题栏的分享面板
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).clearPrimaryClip()
        room.player.startFullScreen()
        room.findViewById<View>(R.id.iv_share).performClick()
        val grid = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_share)
        (0 until grid.adapter!!.itemCount).map { grid.row(it) as TextView }.first { it.text == "复制链接" }.performClick()
        assertEquals(clip, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun masterSortsAndPicksInThePortraitEpisodePanel() {
        val room = openRoom { putExtra("video_id", 1) }
        waitFor { room.player.isPlaying }
        room.findViewById<View>(R.id.iv_anthology).performClick()
        val panel = room.findViewById<View>(R.id.ll_anthology_layout)
        assertEquals(View.VISIBLE, panel.visibility)
        room.findViewById<View>(R.id.tv_sort).performClick()
        // After one toggle the button reads 正序, and the list is then in reverse order.
        assertEquals("正序", room.findViewById<TextView>(R.id.tv_sort).text.toString())
        // 倒序时第一行是最后一集
        val member = other("2", roomId())
        // Waits for the first status so the one written after the pick can be told apart.
        waitFor { status() != null }
        room.findViewById<RecyclerView>(R.id.rv_anthology).row(0).performClick()
        waitFor { room.playerControl.playerPos == 2 && room.player.isPlaying }
        // Row 0 is the last of three episodes, so index 2 plays the file ending 1-1-3.mp4.
        assertTrue(room.player.url!!.endsWith("1-1-3.mp4"))
        waitFor { status()?.get("pos")?.asInt == 2 }
        assertEquals(1, status()!!["playerType"].asInt)
        member.close()
        room.findViewById<View>(R.id.iv_close_anthology).performClick()
        // One second of looper time lets the delayed hiding of the panel run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(View.GONE, panel.visibility)
    }

    private fun toastIs(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun masterPicksAndAdvancesEpisodesAndCompletionPlaysTheNext() {
        val room = openRoom { putExtra("video_id", 1) }
        waitFor { room.player.isPlaying }
        val member = other("2", roomId())
        waitFor { status() != null }
        // 每次换集都以播放状态告诉所有成员
        val sentFor = { pos: Int -> status()?.let { it["memberId"].asString == "ALL" && it["pos"].asInt == pos && it["playerType"].asInt == 1 } == true }
        room.findViewById<View>(R.id.iv_next).performClick()
        waitFor { room.playerControl.playerPos == 1 && room.player.isPlaying }
        assertTrue(room.player.url!!.endsWith("1-1-2.mp4"))
        waitFor { sentFor(1) }
        room.findViewById<View>(R.id.tv_anthology).performClick()
        val anthology = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_set)
        (0 until 3).map { anthology.row(it).findViewById<View>(R.id.tv_set) }.first { it.tag == 0 }.performClick()
        waitFor { room.playerControl.playerPos == 0 && room.player.isPlaying }
        waitFor { sentFor(0) }

        // Seeking to one second before the end and running two seconds of looper time lets the
        // episode complete.
        room.player.seekTo(VideoView.DURATION - 1000)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        toastIs("自动为你播放下一集")
        waitFor { room.playerControl.playerPos == 1 && room.player.isPlaying }
        waitFor { sentFor(1) }
        member.close()

        // With video_keep_play false, completion stops and shows the retry overlay instead of
        // advancing.
        com.tencent.mmkv.MMKV.defaultMMKV().encode("video_keep_play", false)
        room.player.seekTo(VideoView.DURATION - 1000)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val retry = room.findViewById<View>(R.id.ll_retry)
        assertTrue((retry.parent as View).isShown)
        retry.performClick()
        waitFor { room.player.isPlaying }
        // Retrying replays the same episode; the index stays at 1.
        assertEquals(1, room.playerControl.playerPos)
    }

    @Test
    fun membersCannotPickEpisodesOrDragTheSeekBar() {
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        room.findViewById<View>(R.id.tv_anthology).performClick()
        // A member tapping the episode button gets only a toast.
        assertEquals(room.getString(R.string.player_room_anthology), ShadowToast.getTextOfLatestToast())
        val down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 5f, 0)
        // The seek bar refuses a member's touch by not consuming the DOWN event.
        assertFalse(room.findViewById<View>(R.id.seekBar).onTouchEvent(down))
    }

    @Test
    fun memberStripFollowsJoinsAndQuitsAndOpensAMembersPage() {
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        val strip = room.findViewById<RecyclerView>(R.id.rv_room_member)
        val count = room.findViewById<TextView>(R.id.tv_room_member_count)
        val members = apiServer.server.data().getAsJsonArray("rooms")[0].asJsonObject.getAsJsonArray("members")
        // 服务端写入新成员的条目，随后他进入聊天室
        members.add(JsonParser.parseString("{\"id\":2,\"nickName\":\"阿拉\",\"avatar\":\"\"}"))
        // The memberList entry is written before the guest joins, so the strip can show his name
        // when the join arrives.
        ImHub.get().putEntry("4001", "memberList", members.toString())
        val guest = other("2", "4001")
        // Three members were counted before; the guest makes four of eight.
        waitFor { count.text.toString() == "4/8人在线" }
        // The join adds a chat item of type 1 with the member's nickname.
        assertTrue(room.messages().any { it.type == 1 && it.nickName == "阿拉" })

        strip.row(3).performClick()
        val card = ShadowDialog.getLatestDialog()
        waitFor { card.findViewById<TextView>(R.id.tv_nickname).text.toString() == "阿拉" }
        card.findViewById<View>(R.id.tv_page).performClick()
        // Drains every started activity and keeps the last one, which must be the personal page.
        val page = generateSequence { shadowOf(app).nextStartedActivity }.last()
        assertEquals(PersonalPageActivity::class.java.name, page.component!!.className)
        assertEquals(2, page.getIntExtra("user_id", 0))

        guest.close()
        // The count drops once the guest leaves the chat room, though the memberList entry still
        // lists him.
        waitFor { count.text.toString() == "3/8人在线" }
        // 超过上限时不再邀请
        repeat(5) { members.add(JsonParser.parseString("{\"id\":${10 + it},\"nickName\":\"观众$it\",\"avatar\":\"\"}")) }
        ImHub.get().putEntry("4001", "memberList", members.toString())
        // Nine entries exceed the limit of eight viewers, so inviting is refused.
        waitFor { strip.adapter!!.itemCount == 9 }
        room.findViewById<View>(R.id.iv_add_member).performClick()
        assertEquals("对不起，目前放映厅只支持8人同时观看", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fullScreenShowsTheTitleAndUnreadDotAndChatsThroughTheOverlay() {
        val master = other("3", "4001")
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        waitFor { room.player.isPlaying }
        room.player.startFullScreen()
        val title = room.findViewById<TextView>(R.id.tv_title)
        assertEquals(View.VISIBLE, title.visibility)
        // The full-screen title is the video name and the episode joined by "-".
        assertEquals("山河远行-第1集", title.text.toString())

        master.send(Message.obtain("4001", io.rong.imlib.model.Conversation.ConversationType.CHATROOM, TextMessage.obtain("开场了").apply { extra = "放映员" }))
        val unread = room.findViewById<View>(R.id.bg_unread)
        waitFor { unread.visibility == View.VISIBLE }
        val chat = room.findViewById<RecyclerView>(R.id.rv_chat)
        val bubble = chat.row(chat.adapter!!.itemCount - 1).findViewById<TextView>(R.id.tv_content).text.toString()
        // The bubble prefixes the sender's role before the nickname.
        assertEquals(" 房主  放映员：开场了", bubble)

        room.findViewById<View>(R.id.iv_chat).performClick()
        val overlay = ShadowDialog.getLatestDialog()
        // Opening the chat overlay clears the unread dot.
        assertEquals(View.GONE, unread.visibility)
        val overlayList = overlay.findViewById<RecyclerView>(R.id.rv_chat_hor)
        // The overlay shows the same number of messages as the portrait list.
        assertEquals(room.messages().size, overlayList.adapter!!.itemCount)
        overlay.findViewById<View>(R.id.tv_input).performClick()
        val input = ShadowDialog.getLatestDialog()
        assertTrue(input.isShowing)
        input.findViewById<EditText>(R.id.et_input).setText("横屏也能聊")
        input.findViewById<View>(R.id.tv_send).performClick()
        waitFor { received.any { (it.content as TextMessage).content == "横屏也能聊" } }
        // Both lists must grow to include the sent text.
        waitFor { overlayList.adapter!!.itemCount == room.messages().size && room.messages().last().content == "横屏也能聊" }
        master.close()
    }

    @Test
    fun emojiKeyboardInsertsAndDeletesWholeEmoji() {
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        val input = room.findViewById<EditText>(R.id.et_input)
        input.setText("好")
        input.setSelection(1)
        room.findViewById<View>(R.id.iv_emoji).performClick()
        val panel = room.findViewById<RecyclerView>(R.id.rv_emoji)
        assertTrue(panel.isShown)
        // 面板开着时，一次布局不再引出下一次
        var layouts = 0
        // Counts global layouts of the chat list while the emoji panel is open.
        room.findViewById<View>(R.id.rv_chat).viewTreeObserver.addOnGlobalLayoutListener { layouts++ }
        // 一秒内的任务，至多 500 个（布局循环时时钟不走）
        val end = android.os.SystemClock.uptimeMillis() + 1000
        var tasks = 0
        // Runs at most 500 main-looper tasks or one second of uptime, whichever ends first; a
        // layout loop would keep the clock still, so the task cap ends it.
        while (android.os.SystemClock.uptimeMillis() < end && tasks++ < 500) shadowOf(android.os.Looper.getMainLooper()).runOneTask()
        // Fewer than ten layouts shows that layouts do not keep triggering each other.
        assertTrue("$layouts layouts", layouts < 10)
        panel.row(0).performClick()
        val emoji = Emoticon.get(room)[0].emoji
        // The emoji is inserted at the cursor, after 好.
        assertEquals("好$emoji", input.text.toString())
        val backspace = room.findViewById<View>(R.id.tv_backspace)
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // One backspace tap removes the whole emoji, however many chars it spans.
        assertEquals("好", input.text.toString())
    }

    @Test
    fun leavingBeforeTheVideoDetailArrivesDropsIt() {
        val intent = Intent(app, PlayerRoomDetailActivity::class.java).putExtra("player_video_room_id", "4001")
        val controller = Robolectric.buildActivity(PlayerRoomDetailActivity::class.java, intent).setup()
        controllers.add(controller)
        // Waits until user 1 is in the chat room, so the screen is far enough along to have asked
        // for the detail.
        waitFor { ImHub.get().members("4001").contains("1") }
        // 回调里抛出的异常经 Rx 交给它的错误处理
        val errors = ArrayList<Throwable>()
        // Collects errors that Rx would otherwise throw, so a crash in a late callback shows up in
        // the assertion below.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            // 详情的回复被挡住，直到页面销毁之后
            synchronized(apiServer.server.data()) {
                waitFor { apiServer.server.received().any { it.path.contains("video/detail/") } }
                controller.pause().stop().destroy()
            }
            // About one second of real time, idling the main looper each round, gives the late
            // reply time to arrive and be handled.
            repeat(50) { Thread.sleep(20); org.robolectric.shadows.ShadowLooper.idleMainLooper() }
        } finally {
            // Restores the default handler so the capture does not carry over to other tests.
            RxJavaPlugins.reset()
        }
        assertEquals(emptyList<Throwable>(), errors)
        // An empty name shows the reply was dropped rather than shown on a destroyed screen.
        assertTrue(controller.get().findViewById<TextView>(R.id.tv_vod_name).text.isEmpty())
    }

    @Test
    fun errorOverlayRetryReplays() {
        val room = openRoom { putExtra("player_video_room_id", "4001") }
        waitFor { room.player.isPlaying }
        // Creates a unique temp path and deletes the file, so playing it fails and shows the error
        // overlay.
        val file = File.createTempFile("episode", ".mp4").apply { delete() }
        room.player.setUrl(file.path)
        room.player.replay(true)
        val overlay = room.window.decorView.descendants().filterIsInstance<ErrorVideoControllerView>().first()
        waitFor { overlay.visibility == View.VISIBLE }
        // Recreating the file lets the retry play it.
        file.createNewFile()
        overlay.findViewById<View>(R.id.tv_retry).performClick()
        waitFor { room.player.isPlaying }
        // A successful retry hides the overlay again.
        assertEquals(View.GONE, overlay.visibility)
        file.delete()
    }

}
