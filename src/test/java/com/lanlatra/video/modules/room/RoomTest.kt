/*
 * Robolectric tests that drive the screening-room screens (hall, random match, video list and room
 * detail) against the server held by ApiServerRule and the ImHub chat rooms. Before each test,
 * user 1 is signed in and the app config is loaded. Activities are opened through `open`, which
 * records each controller so `destroy` can tear down whatever a test leaves running. Tests stage
 * state by editing the server's JSON store through `data` in place, then pump the main looper with
 * `idle` or `idleUntil` until the UI or server state settles. The helpers read rows, dialogs,
 * toasts and started intents, and `alert` follows a room screen that ended into
 * TransparentActivity to read the dialog it shows.
 */
package com.lanlatra.video.modules.room

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import apiserver.row
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lanlatra.basic.action.TransparentActivity
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.basic.widget.SwitchButton
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules.room.activity.PlayerRoomHallActivity
import com.lanlatra.video.modules.room.activity.PlayerRoomRandomMatchActivity
import com.lanlatra.video.modules.room.activity.PlayerRoomVideoListActivity
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules_player.R
import io.rong.imlib.ImHub
import io.rong.imlib.RongCoreClient
import io.rong.imlib.chatroom.base.RongChatRoomClient
import io.rong.imlib.model.ChatRoomMemberAction
import io.rong.imlib.model.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RoomTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * A getter, so each access reads the server's current store; tests edit it in place before or
     * while screens fetch from it.
     */
    private val data get() = apiServer.server.data()

    /**
     * Serves both as the context for built intents and, through its shadow, as the queue of
     * activities the app started.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every activity opened through open is kept here so the After hook can destroy it even if an
     * assertion failed midway.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun signIn() {
        // Member lists are compared against id 1 and ImHub registrations against "1", so this id
        // must stay in step with those assertions.
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; nickname = "小蓝"; setToken("token-user-1") })
        // Runs for every test; the points test calls it again with an extra block to add a
        // scoreList entry.
        apiServer.loadAppConfig()
    }

    @After
    fun destroy() {
        // Several tests already destroy controllers themselves; the isDestroyed check skips those.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // idle(0) runs only tasks already due, so work posted during teardown runs before the next
        // test.
        idle(0)
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T {
        // setClass replaces any component already in the intent, so an intent taken from started()
        // can be launched again as is.
        intent.setClass(app, cls)
        // setup() carries the activity through create, start, resume and visible, so its first
        // requests are already under way when it returns.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /**
     * Advances the main looper clock by ms and runs tasks due in that window; idle(2100), for
     * example, gets past the match screen's delays.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Looks up roomId in the live rooms array and returns null once a room is removed, which lets
     * tests wait for a dissolve to reach the server.
     */
    private fun room(roomId: String): JsonObject? =
        data.getAsJsonArray("rooms").map { it.asJsonObject }.firstOrNull { it["roomId"].asString == roomId }

    /**
     * Keeps the server's array order, so listOf(3, 4, 1) also checks that a joiner was appended
     * last.
     */
    private fun members(roomId: String) = room(roomId)!!.getAsJsonArray("members").map { it.asJsonObject["id"].asInt }

    /**
     * Each call takes one intent off the queue and returns null when it is empty, so the sequences
     * in alert and the clipboard tests walk it until a match.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Counts adapter data rather than laid-out rows, so it works before the RecyclerView has
     * measured.
     */
    private fun Activity.count(id: Int) = (list(id).adapter as BaseRecyclerViewAdapter<*>).getDataCount()

    /**
     * Always reads the most recent dialog, so any newer dialog hides an older one from these
     * helpers.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Returns the chat adapter's live item list; openRoom waits on it and tests search it for sent
     * text.
     */
    @Suppress("UNCHECKED_CAST")
    private fun PlayerRoomDetailActivity.messages() =
        (list(R.id.rv_chat).adapter as BaseRecyclerViewAdapter<VideoChatMessage>).getItems()

    /**
     * Covers both outcomes of entering a room: success, when a first chat message appears, and
     * refusal, when the screen finishes.
     */
    private fun openRoom(extras: Intent.() -> Unit): PlayerRoomDetailActivity {
        val activity = open(PlayerRoomDetailActivity::class.java, Intent().apply(extras))
        // Without the isFinishing arm, refusal cases such as a wrong password or a second room
        // would wait until idleUntil gives up.
        idleUntil { activity.messages().isNotEmpty() || activity.isFinishing }
        return activity
    }

    /** 透明页执行提示动作：返回弹窗标题，点按钮后透明页结束 */
    private fun alert(): String {
        // Advances the clock first so any delayed start of the transparent host has been queued
        // before the started-intent queue is read.
        idle(600)
        // Discards earlier started intents; first throws if none targets TransparentActivity.
        val intent = generateSequence { started() }.first { it.component?.className == TransparentActivity::class.java.name }
        // Launching the host with that same intent makes it create the dialog that the next lines
        // read.
        val host = open(TransparentActivity::class.java, intent)
        val title = dialogText(R.id.tv_dialog_title)
        dialogClick(R.id.tv_dialog_positive)
        // The positive button must also close the host, so no transparent screen is left over for
        // the next alert call.
        assertTrue(host.isFinishing)
        return title
    }

    @Test
    fun hallListsRoomsRefreshesToEmptyAndOpensScreens() {
        val hall = open(PlayerRoomHallActivity::class.java)
        // The staged store holds two rooms; row 0 is public room 4001 and row 1 is private.
        idleUntil { hall.count(R.id.rv_list) == 2 }
        val public = hall.list(R.id.rv_list).row(0)
        assertEquals(listOf("山河远行", "放映员", "2人"), listOf(R.id.tv_title, R.id.tv_nickname, R.id.tv_online_num).map { public.text(it) })
        assertEquals(View.GONE, public.findViewById<View>(R.id.tv_private).visibility)
        assertEquals(View.VISIBLE, hall.list(R.id.rv_list).row(1).findViewById<View>(R.id.tv_private).visibility)
        // A public room opens the detail screen directly, with the room id as its only entry key
        // checked here.
        public.performClick()
        val detail = started()!!
        assertEquals(PlayerRoomDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("4001", detail.getStringExtra("player_video_room_id"))
        hall.findViewById<View>(R.id.sc_create).performClick()
        assertEquals(PlayerRoomVideoListActivity::class.java.name, started()!!.component!!.className)
        hall.findViewById<View>(R.id.iv_random_match).performClick()
        assertEquals(PlayerRoomRandomMatchActivity::class.java.name, started()!!.component!!.className)

        // Empties the same array object that data returns, so the server answers the next request
        // with no rooms.
        data.getAsJsonArray("rooms").apply { while (size() > 0) remove(0) }
        // Calling attachPresenter again makes the hall request the list a second time, which has
        // to switch the status layout to empty.
        hall.attachPresenter()
        idleUntil { hall.count(R.id.rv_list) == 0 }
        assertEquals(StatusLayout.STATUS_EMPTY, hall.findViewById<StatusLayout>(R.id.sl).status)
    }

    @Test
    fun privateRoomTakesFourCharactersAndAWrongPasswordIsRefused() {
        val hall = open(PlayerRoomHallActivity::class.java)
        idleUntil { hall.count(R.id.rv_list) == 2 }
        hall.list(R.id.rv_list).row(1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("输入密码进入私密放映厅", dialogText(R.id.tv_title))
        // Two digits must be refused locally: the dialog stays open and shows the four-digit tip.
        dialog.findViewById<EditText>(R.id.et_code).setText("12")
        dialogClick(R.id.tv_yes)
        assertTrue(dialog.isShowing)
        assertEquals("请输入4位密码", dialogText(R.id.tv_tip))
        dialog.findViewById<EditText>(R.id.et_code).setText("9999")
        dialogClick(R.id.tv_yes)
        // A four-digit code closes the dialog and passes the code on as an extra; the server then
        // rejects 9999.
        assertFalse(dialog.isShowing)
        val intent = started()!!
        assertEquals("9999", intent.getStringExtra("player_video_private_room_possword"))

        // putExtras copies the captured extras, and open then points the new intent at the detail
        // class.
        val room = openRoom { putExtras(intent) }
        idleUntil { room.isFinishing }
        // Result code 11 marks the refused entry, and the member list of 4002 stays as just user
        // 5.
        assertEquals(11, shadowOf(room).resultCode)
        assertEquals("密码错误，请重新输入", alert())
        assertEquals(listOf(5), members("4002"))
    }

    @Test
    fun randomMatchJoinsARoomOrOffersToCreateOne() {
        val match = open(PlayerRoomRandomMatchActivity::class.java)
        match.findViewById<View>(R.id.tv_match).performClick()
        assertEquals("正在匹配…", match.findViewById<TextView>(R.id.tv_match).text.toString())
        // Waits until the server has put user 1 into 4001; idle(2100) then lets the match screen's
        // timed finish run.
        idleUntil { members("4001").contains(1) }
        idle(2100)
        idleUntil { match.isFinishing }
        val bean = started()!!.getParcelableExtra<InviteVideoChatRoomBean>("player_video_invite_room")!!
        assertEquals("4001", bean.roomId)
        assertEquals(3, bean.masterId)

        // With privateStatus set to 2 on every room, the second match finds nothing and the screen
        // offers to create a room.
        data.getAsJsonArray("rooms").forEach { it.asJsonObject.addProperty("privateStatus", 2) }
        val again = open(PlayerRoomRandomMatchActivity::class.java)
        again.findViewById<View>(R.id.tv_match).performClick()
        // Waits for the second randomjoin request, counting from the one the first match sent.
        idleUntil { apiServer.server.received().count { it.path == "api/videochatroom/randomjoin" } == 2 }
        idle(2100)
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_dialog_positive) != null }
        assertEquals("创建", dialogText(R.id.tv_dialog_positive))
        dialogClick(R.id.tv_dialog_positive)
        assertEquals(PlayerRoomVideoListActivity::class.java.name, started()!!.component!!.className)
        assertTrue(again.isFinishing)

        // 匹配到的房间在加入前解散：结束匹配并提示
        room("4002")!!.addProperty("privateStatus", 1)
        val gone = open(PlayerRoomRandomMatchActivity::class.java)
        gone.findViewById<View>(R.id.tv_match).performClick()
        // 主线程不动，匹配结果先不处理；服务端答完后再删掉房间
        val deadline = System.currentTimeMillis() + 10_000
        // Spins on the wall clock, for at most 10 seconds, without pumping the main looper, so the
        // match response arrives but is not handled yet.
        while (apiServer.server.received().count { it.path == "api/videochatroom/randomjoin" } < 3 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(2000)
        // Removal happens under data's monitor, since the server runs on its own thread; the
        // following join for 4002 then finds no room.
        synchronized(data) { data.getAsJsonArray("rooms").remove(room("4002")) }
        idleUntil { apiServer.server.received().any { it.path == "api/videochatroom/join" && it.param("roomId") == "4002" } }
        idle(2100)
        idleUntil { ShadowToast.getTextOfLatestToast() == "该放映厅已解散" }
        assertEquals("该放映厅已解散", ShadowToast.getTextOfLatestToast())
        // After the dissolved toast, the match button must be back to its start label and enabled
        // again.
        assertEquals("开始匹配", gone.findViewById<TextView>(R.id.tv_match).text.toString())
        assertTrue(gone.findViewById<View>(R.id.tv_match).isEnabled)
    }

    @Test
    fun videoListPagesSuggestsSearchesAndOpensARoomAfterThePointsConfirm() {
        // A scoreList entry with type 9 and score 5 is what the create-confirm dialog later
        // reports as 5 points.
        apiServer.loadAppConfig { add("scoreList", Gson().toJsonTree(listOf(mapOf("type" to 9, "score" to 5)))) }
        val list = open(PlayerRoomVideoListActivity::class.java)
        idleUntil { list.count(R.id.rv_list) == 10 }
        // A second load brings the count from 10 to 12, because the staged video list is only that
        // long.
        list.attachPresenter()
        idleUntil { list.count(R.id.rv_list) == 12 }

        val input = list.findViewById<EditText>(R.id.et_search)
        input.requestFocus()
        input.setText("山")
        // Gives the delayed quick search time to fire after the one-character query.
        idle(200)
        idleUntil { list.count(R.id.quickSearchRv) > 0 }
        assertEquals("山河远行", list.list(R.id.quickSearchRv).row(0).text(R.id.tv_name))
        // An explicit search replaces the list with the single hit and hides the suggestion list.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { list.count(R.id.rv_list) == 1 }
        assertEquals(View.GONE, list.findViewById<View>(R.id.quickSearchRv).visibility)

        list.list(R.id.rv_list).row(0).performClick()
        assertEquals("是否使用5积分创建放映厅", dialogText(R.id.tv_dialog_title))
        dialogClick(R.id.tv_dialog_positive)
        val intent = started()!!
        assertEquals(PlayerRoomDetailActivity::class.java.name, intent.component!!.className)
        // Confirming the points dialog opens the detail screen in create mode, with the id of the
        // clicked video.
        assertEquals(1, intent.getIntExtra("video_id", -1))
    }

    @Test
    fun videoListSearchLoadsResultPagesAndCancelRestoresTheBrowseList() {
        val videos = data.getAsJsonArray("roomVideos")
        // Adds 25 copies with ids 100 to 124 named 山谷0 to 山谷24, so the search returns one page of
        // 20 and then a second page of 5.
        repeat(25) { i -> videos.add(videos[0].deepCopy().asJsonObject.apply { addProperty("id", 100 + i); addProperty("vodName", "山谷$i"); addProperty("title", "山谷$i") }) }
        val list = open(PlayerRoomVideoListActivity::class.java)
        idleUntil { list.count(R.id.rv_list) == 10 }
        val input = list.findViewById<EditText>(R.id.et_search)
        input.setText("山谷")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { list.count(R.id.rv_list) == 20 }
        val rows = list.list(R.id.rv_list)
        // Scrolls to the last row at most 20 times, stopping once more than 20 rows are loaded, to
        // trigger loading the next page.
        for (i in 0 until 20) {
            if (list.count(R.id.rv_list) > 20) break
            rows.scrollToPosition(rows.adapter!!.itemCount - 1)
            idle(50)
        }
        idleUntil { list.count(R.id.rv_list) == 25 }
        assertEquals("山谷24", rows.row(24).text(R.id.tv_title))
        val pages = apiServer.server.received().filter { it.path == "api/index/search" && it.param("wd") == "山谷" }
        // Exactly two page requests: a third would mean the short second page did not stop paging.
        assertEquals(listOf("1", "2"), pages.map { it.param("pageIndex") })

        // Checked without idling, so restoring the 10 browse rows has to happen at once on cancel,
        // with no new request.
        list.findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals(10, list.count(R.id.rv_list))
        assertEquals("山河远行", rows.row(0).text(R.id.tv_title))
    }

    @Test
    fun createRoomConnectsJoinsAndShowsMasterControls() {
        val activity = openRoom { putExtra("video_id", 1) }
        // The new room is found through its master id, because its roomId is assigned by the
        // server.
        val created = data.getAsJsonArray("rooms").map { it.asJsonObject }.first { it["master"].asJsonObject["id"].asInt == 1 }
        assertEquals(listOf("1"), ImHub.get().members(created["roomId"].asString))
        assertTrue(activity.messages()[0].content.startsWith("欢迎和更多的人一起看剧聊剧"))
        assertTrue(activity.isRoomMaster())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sb_private).visibility)
        // As master, user 1 sees the privacy switch, checked and labelled as a public room.
        assertTrue(activity.findViewById<SwitchButton>(R.id.sb_private).isChecked)
        assertEquals("公开放映厅", activity.findViewById<TextView>(R.id.tv_private).text.toString())
        idleUntil { activity.findViewById<TextView>(R.id.tv_vod_name).text.isNotEmpty() }
        assertEquals("剧集：山河远行", activity.findViewById<TextView>(R.id.tv_vod_name).text.toString())

        // 一个用户同一时间只能开一个房间：1001 结束页面并提示
        val second = openRoom { putExtra("video_id", 2) }
        idleUntil { second.isFinishing }
        assertEquals("你已经在其他放映厅中了", alert())
    }

    @Test
    fun joinByIdAndEnterAMatchedRoomAsAMember() {
        val activity = openRoom { putExtra("player_video_room_id", "4001") }
        assertEquals(listOf("1"), ImHub.get().members("4001"))
        // Joining by id appends user 1 after the existing members 3 and 4.
        assertEquals(listOf(3, 4, 1), members("4001"))
        assertFalse(activity.isRoomMaster())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sb_private).visibility)
        // Destroyed here so the next entry does not share the chat room session with this screen.
        controllers.last().pause().stop().destroy()

        // 私密房间：邀请进入（jump check）不查密码
        val invited = openRoom { putExtra("player_video_room_id", "4002"); putExtra("player_video_private_room_jump_check", 1) }
        assertEquals(listOf(5, 1), members("4002"))
        assertFalse(invited.isFinishing)
        controllers.last().pause().stop().destroy()

        // The bean carries a token registered for user 1, as a match result would.
        val bean = Gson().fromJson("{\"roomId\":\"4001\",\"token\":\"${ImHub.get().registerToken("1")}\",\"masterId\":3,\"maxNumber\":8}", InviteVideoChatRoomBean::class.java)
        val matched = openRoom { putExtra("player_video_invite_room", bean) }
        assertEquals(listOf("1"), ImHub.get().members("4001"))
        assertFalse(matched.isFinishing)
        // Only the join by id above sent a join request; entering through the invite bean must not
        // send another.
        assertEquals(1, apiServer.server.received().count { it.path == "api/videochatroom/join" && it.param("roomId") == "4001" })
    }

    /** IM 替身里静态挂着的监听 */
    private fun imListener(cls: Class<*>, name: String): Any? = cls.getDeclaredField(name).apply { isAccessible = true }.get(null)

    @Test
    fun leavingAsksFirstAndDissolvingOrKickingFinishesMembers() {
        val receiveListeners = (imListener(RongCoreClient::class.java, "receiveListeners") as List<*>).toList()
        // 房主关闭：房间从服务端和聊天室消失，成员被告知
        val master = openRoom { putExtra("video_id", 1) }
        val roomId = data.getAsJsonArray("rooms").map { it.asJsonObject }.first { it["master"].asJsonObject["id"].asInt == 1 }["roomId"].asString
        idleUntil { master.findViewById<TextView>(R.id.tv_vod_name).text.isNotEmpty() }
        val destroyed = ArrayList<String>()
        // A second connection, as user 2, only records onDestroyed calls to prove members are told
        // when the master closes the room.
        val other = ImHub.get().connect(ImHub.get().registerToken("2"), object : ImHub.Listener {
            override fun onMessage(message: Message) {}
            override fun onMemberActions(roomId: String, actions: List<ChatRoomMemberAction>) {}
            override fun onKvUpdate(roomId: String, entries: Map<String, String>) {}
            override fun onKvRemove(roomId: String, entries: Map<String, String>) {}
            override fun onDestroyed(roomId: String) { destroyed.add(roomId) }
            override fun onKicked() {}
        })!!
        assertTrue(other.join(roomId))
        // Back press must ask before closing; only the positive button finishes the screen.
        master.onBackPressed()
        assertEquals("确定关闭房间", dialogText(R.id.tv_dialog_title))
        dialogClick(R.id.tv_dialog_positive)
        assertTrue(master.isFinishing)
        idleUntil { room(roomId) == null && destroyed.isNotEmpty() }
        assertNull(room(roomId))
        assertEquals(listOf(roomId), destroyed)
        other.close()

        // 成员退出要确认，服务端去掉成员
        val member = openRoom { putExtra("player_video_room_id", "4001") }
        idleUntil { member.findViewById<TextView>(R.id.tv_vod_name).text.isNotEmpty() }
        member.onBackPressed()
        assertEquals("确定退出房间", dialogText(R.id.tv_dialog_title))
        dialogClick(R.id.tv_dialog_positive)
        idleUntil { !members("4001").contains(1) }
        assertEquals(listOf(3, 4), members("4001"))

        // 房主解散
        val dissolved = openRoom { putExtra("player_video_room_id", "4001") }
        // Dissolving directly in ImHub, with no server call, must still finish the member screen
        // with result code 14.
        ImHub.get().destroyRoom("4001")
        idleUntil { dissolved.isFinishing }
        assertEquals(14, shadowOf(dissolved).resultCode)
        assertEquals("该房间已被房主解散了", alert())

        // 同一账号在别处登录：被踢出
        val kicked = openRoom { putExtra("player_video_room_id", "4002"); putExtra("player_video_private_room_possword", "1234") }
        // Connecting again with user 1's token takes over the session of the open screen, which
        // must then finish with the kicked alert.
        ImHub.get().connect(ImHub.get().registerToken("1"), object : ImHub.Listener {
            override fun onMessage(message: Message) {}
            override fun onMemberActions(roomId: String, actions: List<ChatRoomMemberAction>) {}
            override fun onKvUpdate(roomId: String, entries: Map<String, String>) {}
            override fun onKvRemove(roomId: String, entries: Map<String, String>) {}
            override fun onDestroyed(roomId: String) {}
            override fun onKicked() {}
        })!!.close()
        idleUntil { kicked.isFinishing }
        assertEquals("你已被踢出房间", alert())

        // 页面销毁时撤下 IM 监听，解散、被踢而结束的也一样
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Compared as a list, so any listener left behind by the finished or destroyed screens
        // makes this fail.
        assertEquals(receiveListeners, imListener(RongCoreClient::class.java, "receiveListeners"))
        assertNull(imListener(RongChatRoomClient::class.java, "actionListener"))
        assertNull(imListener(RongChatRoomClient::class.java, "memberListener"))
    }

    private fun copy(text: String) {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /**
     * orEmpty turns a missing clip into "", so the "" checks accept either a cleared or an emptied
     * clipboard.
     */
    private fun clipboardText() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip?.getItemAt(0)?.text?.toString().orEmpty()

    @Test
    fun clipboardInviteOpensTheRoomOrShowsTheRefusal() {
        // The invite text carries the room marker #R4001#, which the screen reads when it gains
        // window focus.
        copy("我在视频开了放映厅，一起来看《山河远行》吧！复制这条消息打开视频 #R4001#")
        open(PlayerRoomHallActivity::class.java)
        // The clipboard is only read on window focus, which Robolectric does not send on its own.
        controllers.last().windowFocusChanged(true)
        // Each check advances the clock 100 ms, so delayed clipboard handling gets a chance to
        // run.
        idleUntil { idle(100); ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("放映员邀请你一起看《山河远行》", dialogText(R.id.tv_dialog_title))
        // The clipboard is emptied once read, so the same invite is not offered again.
        assertEquals("", clipboardText())
        dialogClick(R.id.tv_dialog_positive)
        val intent = generateSequence { started() }.first { it.component?.className == PlayerRoomDetailActivity::class.java.name }
        assertEquals("4001", intent.getStringExtra("player_video_room_id"))
        // Entering from an invite sets jump check to 1, which skips the private-room password.
        assertEquals(1, intent.getIntExtra("player_video_private_room_jump_check", 0))

        // An unknown room id ends with the dissolved toast rather than a dialog, and the clipboard
        // is still emptied.
        copy("复制这条消息打开视频 #R9999#")
        open(PlayerRoomVideoListActivity::class.java)
        controllers.last().windowFocusChanged(true)
        idleUntil { idle(100); ShadowToast.getTextOfLatestToast() == "该放映厅已解散" }
        assertEquals("该放映厅已解散", ShadowToast.getTextOfLatestToast())
        assertEquals("", clipboardText())
    }

    @Test
    fun clipboardInviteIsAskedAgainWhenTheUnansweredOnesScreenIsGone() {
        copy("我在视频开了放映厅，一起来看《山河远行》吧！复制这条消息打开视频 #R4001#")
        open(PlayerRoomHallActivity::class.java)
        controllers.last().windowFocusChanged(true)
        idleUntil { idle(100); ShadowDialog.getLatestDialog()?.isShowing == true }
        val unanswered = ShadowDialog.getLatestDialog()
        // The hall is destroyed while its invite dialog is unanswered, and the same text is copied
        // again.
        controllers.last().pause().stop().destroy()

        copy("我在视频开了放映厅，一起来看《山河远行》吧！复制这条消息打开视频 #R4001#")
        open(PlayerRoomVideoListActivity::class.java)
        controllers.last().windowFocusChanged(true)
        idleUntil { idle(100); clipboardText() == "" }
        // A fresh dialog on the new screen shows that the invite was not treated as already
        // handled.
        assertNotSame(unanswered, ShadowDialog.getLatestDialog())
        assertEquals("放映员邀请你一起看《山河远行》", dialogText(R.id.tv_dialog_title))
    }

    @Test
    fun clipboardInviteToTheMasterOfAnOpenRoomAsksToDissolveIt() {
        // The user is a room master, so an invite leads to a dissolve question instead of a plain
        // join.
        val master = openRoom { putExtra("video_id", 1) }
        assertTrue(master.isRoomMaster())
        val old = data.getAsJsonArray("rooms").map { it.asJsonObject }.first { it["master"].asJsonObject["id"].asInt == 1 }["roomId"].asString
        copy("我在视频开了放映厅，复制这条消息打开视频 #R4001#")
        controllers.last().windowFocusChanged(true)
        idleUntil { idle(100); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_dialog_title) != null }
        assertEquals("放映员邀请你一起看剧是否解散当前房间", dialogText(R.id.tv_dialog_title))
        dialogClick(R.id.tv_dialog_positive)
        val intent = generateSequence { started() }.first { it.component?.className == PlayerRoomDetailActivity::class.java.name }
        assertEquals("4001", intent.getStringExtra("player_video_room_id"))
        // This path sends no jump check, unlike the invite from the hall.
        assertFalse(intent.hasExtra("player_video_private_room_jump_check"))
        assertTrue(master.isFinishing)
        assertEquals("", clipboardText())

        // 旧房间在服务端和 IM 里解散；旧页面销毁后新房间照常聊天
        idleUntil { room(old) == null }
        assertNull(room(old))
        assertEquals(emptyList<String>(), ImHub.get().members(old))
        val invited = openRoom { putExtras(intent) }
        // controllers.first() is the old master screen; destroying it after the new room opened
        // must not detach the new room's chat.
        controllers.first().pause().stop().destroy()
        invited.findViewById<EditText>(R.id.et_input).setText("我来了")
        invited.findViewById<View>(R.id.tv_send).performClick()
        idleUntil { invited.messages().any { it.content == "我来了" } }
        assertTrue(invited.messages().any { it.content == "我来了" })
        // After the old screen's teardown, user 1 is still the only ImHub member of 4001, so the
        // old room's cleanup did not leave it.
        assertEquals(listOf("1"), ImHub.get().members("4001"))
    }
}
