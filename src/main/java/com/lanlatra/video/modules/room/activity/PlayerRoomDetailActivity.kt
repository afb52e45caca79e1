/*
 * Runs a shared video room: it creates or joins a chat room through the Rong IM SDK, plays a
 * video's episodes in a VideoView, shows the room's chat and members, and makes members' playback
 * follow the room master. attachPresenter picks one of three paths. An invite bean is used
 * directly. A room id is first resolved by inviteToRoom. Otherwise a new token is fetched. Every
 * path ends in connectRongIM and then joinChatRoom. The screen leaves its loading state only once
 * two things have happened: the chat room is joined, and the video detail that the chat room KV
 * sync asks for through the "vodId" entry has arrived. Playback sync goes through chat room KV
 * entries. The master writes "masterVideoStatusByUserId", members write "memberSync" to ask for
 * it, and kvStatusListener sends each key to the handler for the local role. masterId decides that
 * role through isRoomMaster and also sets seek rights and whether the private-room controls are
 * shown.
 */
package com.lanlatra.video.modules.room.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.ProgressManager
import com.dueeeke.videoplayer.player.VideoView
import com.google.gson.reflect.TypeToken
import com.lanlatra.basic.annotation.PageConfig
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.dialog.DialogUtils
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.GsonUtil
import com.lanlatra.basic.util.MainHandler
import com.lanlatra.basic.util.getScreenHeight
import com.lanlatra.basic.util.getScreenWidth
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.safeGet
import com.lanlatra.basic.util.StatusBarUtil
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.widget.BaseRecyclerView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.basic.widget.SwitchButton
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.bean2.LastLookVideo
import kotlin.jvm.internal.Ref
import com.lanlatra.bean2.SharePlatform
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.video.chatroom.RoomService
import com.lanlatra.video.chatroom.VideoChatRoomPresenter
import com.lanlatra.video.chatroom.VideoChatRoomView
import com.lanlatra.video.chatroom.VideoDetailPresenter
import com.lanlatra.video.chatroom.VideoDetailView
import com.lanlatra.video.module.player.detail.DetailSetter
import com.lanlatra.video.module.player.detail.VideoDetailHolder
import com.lanlatra.video.player.chat.ChatMessageAdapter
import com.lanlatra.video.player.chat.AnthologyAdapter
import com.lanlatra.video.player.chat.ChatMemberAdapter
import com.lanlatra.video.modules.player.utils.PlayerHelper
import com.lanlatra.video.modules.room.action.ShowAlertDialogAction
import com.lanlatra.video.modules.room.action.ShowAlertDialogActionArg
import com.lanlatra.video.modules.room.bean.PlayerStatusBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.SyncRoomMasterStatusBean
import com.lanlatra.video.modules.room.bean.VideoChatMember
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean
import com.lanlatra.video.modules.room.dialog.PasswordDialog
import com.lanlatra.video.modules.room.widget.ChatKeyBoard
import com.lanlatra.video.modules.room.widget.ErrorVideoControllerView
import com.lanlatra.video.modules.room.widget.RoomBottomController
import com.lanlatra.video.modules.room.widget.CompleteVideoControllerView
import com.lanlatra.video.modules.room.widget.TitleVideoControllerView
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.widget.PlayerLoadingView
import com.lanlatra.video.widget.PlayerStateView

import io.rong.imlib.IRongCallback
import io.rong.imlib.IRongCoreCallback
import io.rong.imlib.IRongCoreEnum
import io.rong.imlib.IRongCoreListener
import io.rong.imlib.RongCoreClient
import io.rong.imlib.RongIMClient
import io.rong.imlib.chatroom.base.RongChatRoomClient
import io.rong.imlib.listener.OnReceiveMessageWrapperListener
import io.rong.imlib.model.ChatRoomMemberAction
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.ReceivedProfile
import io.rong.message.TextMessage

import app.im.ImManager
import app.share.ShareActions
import com.lanlatra.basic.service.ServiceLocator

/**
 * 视频房间详情界面
 */
@PageConfig
@Route(path = "/player/room_detail")
@PresenterBinding(VideoDetailPresenter::class, VideoChatRoomPresenter::class)
class PlayerRoomDetailActivity :
    BaseActivity(R.layout.activity_video_room_detail),
    VideoDetailView,
    VideoChatRoomView,
    VideoDetailHolder,
    View.OnClickListener, IRongCoreListener.ConnectionStatusListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * 当前房间的信息
     */
    private var roomBean: VideoChatRoomBean? = null

    /**
     * 是否是受邀的
     */
    private var isInvited: Boolean = false

    /**
     * 当前聊天室ID
     */
    private var chatRoomId: String? = null

    /**
     * The VideoView built in detachPresenter is added to this container.
     */
    protected val videoContainer by lazy {
        findViewById<FrameLayout>(
            R.id.fl_video_container
        )
    }
    /**
     * Parent of the StatusLayout built by statusLayout, which switches between loading, error and
     * content.
     */
    private val container by lazy { findViewById<FrameLayout>(R.id.fl_container) }
    private val roomMemberList by lazy {
        findViewById<BaseRecyclerView>(R.id.rv_room_member)
    }
    private val addMemberView by lazy { findViewById<ImageView>(R.id.iv_add_member) }
    private val bgView by lazy { findViewById<ImageView>(R.id.iv_bg) }

    private val anthologyLayout by lazy { findViewById<LinearLayout>(R.id.ll_anthology_layout) }
    private val closeAnthologyView by lazy { findViewById<ImageView>(R.id.iv_close_anthology) }
    private val anthologyList by lazy { findViewById<BaseRecyclerView>(R.id.rv_anthology) }
    /**
     * Replaced on each successful onVideoDetail, and the previous detail is destroyed first. The
     * lambdas given to RoomBottomController and AnthologyAdapter force-unwrap it, so they must
     * only run after a detail has arrived.
     */
    override var videoDetail: IVideoDetail? = null
    /**
     * Rebuilt for every loaded detail and null before the first one, so every use goes through a
     * safe call.
     */
    internal var episodeAdapter: AnthologyAdapter? = null
    /**
     * Set in onPause when the player was not already paused. onResume reads it and then clears it.
     */
    private var wasPlayingBeforePause = false
    /**
     * Holds the same object as playerControl once that lazy has been built. setMasterId uses this
     * nullable field, which never builds the controller. If the controller does not exist yet, it
     * takes its role from isRoomMaster() when it is built.
     */
    private var playerController: RoomBottomController? = null


    private val chatList by lazy { findViewById<BaseRecyclerView>(R.id.rv_chat) }
    private val chatKeyBoard by lazy { findViewById<ChatKeyBoard>(R.id.chatkeyboard) }
    private val privateSwitch: SwitchButton by lazy { findViewById<SwitchButton>(R.id.sb_private) }
    private val privateText: TextView by lazy { findViewById<TextView>(R.id.tv_private) }
    private val presenter: VideoDetailPresenter by lazyPresenter()
    private val roomPresenter: RoomService by lazyPresenter(1)
    private val sortText by lazy { findViewById<TextView>(R.id.tv_sort) }
    private val vodNameText by lazy { findViewById<TextView>(R.id.tv_vod_name) }
    /**
     * Stays -1 until setMasterId runs. isRoomMaster compares the current user id against it.
     */
    private var masterId: Int = -1
    private val memberAdapter = ChatMemberAdapter()
    val chatAdapter = ChatMessageAdapter()
    /**
     * Defaults to 8 and is overwritten from the room or invite bean. The add-member button checks
     * the member count against it.
     */
    private var maxMemberCount: Int = 8
    private var shareText: String? = null
    /**
     * Nickname attached to outgoing messages. It is filled from the member list KV entry or from
     * fetchMemberInfo, and sendMessage falls back to the user's own nickname while it is null.
     */
    private var currentMemberName: String? = null
    /**
     * Episode index that onVideoDetail starts playback at. syncPlayerStatus updates it when the
     * master switches episodes.
     */
    private var playerPosition: Int = 0
    /**
     * Last play state received from the master: true for playerType 1, false for anything else.
     */
    var isPlayingMaster: Boolean = false
    internal var videoView: VideoView<*>? = null
    /**
     * Assigned in detachPresenter. setMasterId reads it, so calling setMasterId earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mVideoController: com.dueeeke.videocontroller.StandardVideoController

    /**
     * Comes from the intent extra in detachPresenter or from onInviteResult. While it is non-null,
     * attachPresenter takes the invite path.
     */
    private var inviteBean: InviteVideoChatRoomBean? = null

    /**
     * True when onInitContent received a saved bundle. It then skips the share dialog after
     * joining, and lets a master rejoin from the saved roomBean instead of requesting a new room.
     */
    private var restoredFromState = false

    /**
     * One of the two conditions showContentIfReady waits for. It is set in the join callback.
     */
    private var chatRoomJoined = false

    /**
     * Guards leaveChatRoom so that exitRoom and quitChatRoom run at most once. Being kicked
     * offline also sets it, which makes a later leave a no-op.
     */
    private var isExiting: Boolean = false

    /**
     * Set while the anthology exit animation runs, so repeated hide requests do not restart it.
     */
    private var isAnthologyHiding = false

    /** 接受别的房间邀请后为真：IM 连接留给新房间 */
    private var imHandedOver = false

    /**
     * Only starts up orientationListener when true, in updateOrientation and disableOrientation.
     * detachPresenter also gives the controller its inverse.
     */
    private var orientationDetectEnabled = false

    internal var pendingOrientation: Int? = null

    /**
     * Delayed task managed by cancelPendingTask and runPendingTask.
     */
    internal var pendingRunnable: Runnable? = null

    /**
     * Created lazily on first use. detachPresenter shows loading, and later callbacks switch it to
     * content or error.
     */
    private val statusLayout by lazy { StatusLayout.createDefaultStatusLayout(container) }
    /**
     * Defaults to -1 when the extra is missing. It is only sent to getVideoChatRoom on the
     * room-creation path.
     */
    private val videoId by lazy { intent.getIntExtra("video_id", -1) }
    /**
     * The first read must come after videoView is assigned, or the !! throws. detachPresenter
     * reads it only after creating the view. The lazy also stores the instance in playerController
     * and applies the current master role once.
     */
    val playerControl by lazy {
        RoomBottomController(videoView!!) { videoDetail!! }
            .apply {
                setRoomMaster(isRoomMaster())
                playerController = this
            }
    }
    /**
     * Registers itself on playerControl so the bottom controller can reach the title view. Its
     * back button goes through the activity's onBackPressed, so it follows the same order of
     * checks.
     */
    private val titleController by lazy {
        TitleVideoControllerView(playerControl).apply {
            setOnBackPressedListener {
                onBackPressed()
            }
            playerControl.mPlayerVideoRoomTitleControllerView = this
        }
    }

    /**
     * May be null. Every share call then does nothing, because each use is a safe call.
     */
    private val shareService by lazy<ShareActions?> { ServiceLocator.getService(ShareActions::class.java) }

    /**
     * When present, attachPresenter joins this existing room through inviteToRoom. The result
     * intents also send it back to the caller.
     */
    private val roomId by lazy {
        intent.getStringExtra("player_video_room_id")
    }
    private val privatePassword by lazy {
        intent.getStringExtra("player_video_private_room_possword")
    }
    private val privateJumpCheck by lazy {
        intent.getIntExtra("player_video_private_room_jump_check", 0)
    }

    /**
     * Every received message is handled through runOnUiSafe, so messages that arrive while the
     * screen is finishing are dropped.
     */
    private val receiveMessageListener = object : OnReceiveMessageWrapperListener() {
        override fun onReceivedMessage(message: Message, profile: ReceivedProfile?) {
            runOnUiSafe {
                // Only text messages are shown; any other content is dropped. Its extra field
                // carries the nickname.
                val textMessage = message.content as? TextMessage ?: return@runOnUiSafe
                val content = textMessage.content
                val nickName = textMessage.extra
                val senderId = message.senderUserId
                Log.d("RoomDetailActivity", "接收到的消息：" + nickName + senderId + ":发送了:" + content)
                val chatMessage = VideoChatMessage().apply {
                    setContent(content)
                    setNickName(nickName)
                    setType(
                        if (senderId == masterId.toString()) {
                            3
                        } else {
                            2
                        }
                    )
                }
                // The list scrolls to the new last item. The title controller shows the message as
                // well, so it can also be seen over the player.
                chatAdapter.addItem(chatMessage)
                chatList.scrollToPosition(chatAdapter.itemCount - 1)
                titleController.showChatMessage(chatMessage)
            }
        }
    }

    private val kvStatusListener =
        object : RongChatRoomClient.KVStatusListener {

            override fun onChatRoomKVUpdate(
                roomId: String?,
                chatRoomKvMap: Map<String, String>,
            ) {
                if (chatRoomKvMap.isNotEmpty()) {

                    // Filtering the map to one key and calling values.toString() wraps the stored
                    // JSON in brackets. A stored value [{"id":5}] becomes [[{"id":5}]], which is
                    // why the type is a nested list and why safeGet(0) takes the inner list. If
                    // the key is absent the text is [], memberList is null, and handleMemberList
                    // ignores it.
                    val memberJson = chatRoomKvMap.filter {
                        it.key == "memberList"
                    }
                    val member = GsonUtil.getGson().fromJson<List<List<VideoChatMember>>>(
                        memberJson.values.toString(),
                        object : TypeToken<List<List<VideoChatMember>>>() {}.type
                    )
                    val memberList = member.safeGet(0)?.toList()
                    runOnUiThread {
                        handleMemberList(memberList)
                    }

                    val countMap = chatRoomKvMap.filter {
                        it.key == "memberCount"
                    }
                    // Uses the same bracket wrapping. A stored "3" becomes [3] and yields ["3"],
                    // which is shown as the member count in the title.
                    val counts = parseMemberCounts(countMap)
                    if (counts.isNotEmpty()) {
                        val count = counts.safeGet(0)
                        if (!count.isNullOrEmpty()) {
                            runOnUiSafe {
                                titleController.mMemberCount = count
                            }
                        }
                    }
                    // Only members apply the master's status. When the key is absent, the filtered
                    // map is empty and syncPlayerStatus parses an empty list and does nothing.
                    if (!isRoomMaster()) {
                        val masterStatusMap = chatRoomKvMap.filter {
                            it.key == "masterVideoStatusByUserId"
                        }
                        runOnUiSafe {
                            syncPlayerStatus(masterStatusMap)
                        }
                    }

                    if (isRoomMaster()) {
                        // 房主处理成员发来的同步请求
                        val readyMap = chatRoomKvMap.filter {
                            it.key == "memberSync"
                        }
                        runOnUiSafe {
                            reportMasterStatus(readyMap)
                        }
                    }

                }
            }

            override fun onChatRoomKVRemove(roomId: String?, chatRoomKvMap: Map<String, String>?) {
            }

            // The video detail load starts here. Every KV sync reads "vodId" again and reloads the
            // detail.
            override fun onChatRoomKVSync(roomId: String?) {
                Log.d("RoomDetailActivity", "同步 KV 列表,房间号：$roomId")
                fetchVodId()
            }

        }

    /**
     * Each branch needs non-empty shareText, so nothing is shared until a room or invite bean has
     * supplied one.
     */
    private val sharePlatformListener: (SharePlatform) -> Unit = {
        val context = context
        when (it.id) {
            R.id.tv_share_wx -> {
                val content = shareText
                if (!content.isNullOrEmpty()) shareService?.shareToWeChat(context, content)
            }
            R.id.tv_share_qq -> {
                val content = shareText
                if (!content.isNullOrEmpty()) shareService?.shareToQq(context, content)
            }
            R.id.tv_share_more -> {
                val content = shareText
                // The link comes from the invite bean when the user was invited and from the room
                // bean otherwise. It is empty when that bean is missing.
                val url: String = if (isInvited) {
                    inviteBean?.shareUrl
                } else {
                    roomBean?.shareUrl
                } ?: ""
                if (!content.isNullOrEmpty()) shareService?.shareToWeibo(context, content, url)
            }
            R.id.tv_share_copy_link -> {
                val content = shareText
                if (!content.isNullOrEmpty()) shareService?.copyLink(context, content)
            }
        }
    }

    /**
     * Built lazily, so it is created only when updateOrientation or disableOrientation first
     * touches it with orientationDetectEnabled set.
     */
    private val orientationListener by lazy { AutoRotateListener(this, context) }

    /**
     * After a successful connection, the next step depends on how the screen was entered. An
     * invited user joins the invite's room at once. A master restored from saved state replays
     * onEnterRoomResult with the saved bean. Any other case asks the presenter for a room by
     * videoId, and the answer arrives in onEnterRoomResult.
     */
    private fun connectRongIM(token: String) {
        ImManager.connect(
            token,
            30,
            object : RongIMClient.ConnectCallback() {
                override fun onDatabaseOpened(code: RongIMClient.DatabaseOpenStatus?) {

                }

                override fun onSuccess(userId: String?) {
                    runOnUiSafe {
                        Log.d("RoomDetailActivity", "连接SDK成功,userId:${userId}")
                        if (!isInvited) {
                            val localRoomBean = roomBean
                            if (restoredFromState && localRoomBean != null) {
                                onEnterRoomResult(true, localRoomBean)
                            } else {
                                roomPresenter.getVideoChatRoom(videoId)
                            }
                        } else {
                            // isInvited is only set in attachPresenter after inviteBean has been
                            // checked for non-null, so the !! holds on this path.
                            val inviteBean = this@PlayerRoomDetailActivity.inviteBean!!
                            joinChatRoom(inviteBean.roomId)
                        }
                    }
                }

                // Any connection error switches to the error state, whose retry button runs
                // attachPresenter again.
                override fun onError(errorCode: RongIMClient.ConnectionErrorCode) {
                    runOnUiSafe {
                        statusLayout.showError()
                    }
                    when (errorCode) {
                        RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_EXPIRE -> {
                        }
                        RongIMClient.ConnectionErrorCode.RC_CONNECT_TIMEOUT -> {
                        }
                        else -> {
                        }
                    }
                }
            })
    }

    /**
     * Opens the transparent route with ShowAlertDialogAction and a title argument, so the alert
     * can still be shown after this activity has finished.
     */
    private fun showAlertInRoom(errorMsg: String) {
        val postcard = ARouter.getInstance().build("/common/transparent")
        postcard.withString("action", ShowAlertDialogAction::class.java.name)
        postcard.withParcelable("arg", ShowAlertDialogActionArg().apply { title = errorMsg })
        postcard.navigation()
    }

    private fun cancelPendingTask() {
        pendingRunnable?.let { removeCallbacks(it) }
        pendingRunnable = null
    }

    /** 立即执行待转屏的任务（如有），并取消其延时 */
    internal fun runPendingTask() {
        // The field is cleared before the task runs, so a task that schedules a new
        // pendingRunnable keeps it.
        val task = pendingRunnable
        cancelPendingTask()
        task?.run()
    }

    /**
     * countMap.values.toString() wraps the stored value in brackets. A value "5" is parsed from
     * [5] into ["5"], and an empty map gives an empty list.
     */
    private fun parseMemberCounts(countMap: Map<String, String>): List<String> {
        return GsonUtil.getGson().fromJson<List<String>>(
            countMap.values.toString(),
            object : TypeToken<List<String>>() {}.type
        )
    }

    /**
     * Both the loaded detail and the joined chat room are needed. Each of the two callbacks calls
     * this method, so whichever finishes second reveals the content.
     */
    private fun showContentIfReady() {
        if (videoDetail != null && chatRoomJoined) {
            statusLayout.showContent()
        }
    }

    /**
     * The activity finishes first. In the foreground the alert is posted 500 ms later through the
     * main handler. In the background a toast names the app instead.
     */
    private fun onKickedOffline() {
        finish()
        if (isAppForeground()) {
            MainHandler.postDelayed({
                showErrorDialog("你已被踢出房间")
            }, 500L)
        } else {
            context.showToast("你已被踢出房间(${AppInfoUtil.getAppName(context)})")
        }
    }

    /**
     * Finishes with result code 11 and attaches the room id when one was passed in.
     */
    private fun setResultAndFinish() {
        val intent = Intent()
        if (!roomId.isNullOrEmpty()) {
            intent.putExtra("player_video_room_id", roomId)
        }
        setResult(11, intent)
        finish()
    }

    private fun showErrorDialog(errorMsg: String) {
        val postcard = ARouter.getInstance().build("/common/transparent")
        postcard.withString("action", ShowAlertDialogAction::class.java.name)
        postcard.withParcelable("arg", ShowAlertDialogActionArg().apply { title = errorMsg })
        postcard.navigation()
    }

    /**
     * Only the first call with a known chatRoomId does anything. It sets isExiting, tells the
     * server through exitRoom, and quits the SDK chat room, whose result is ignored. The message
     * listener is removed even when no chat room was joined.
     */
    private fun leaveChatRoom() {
        if (isExiting) return
        chatRoomId?.let {
            isExiting = true
            roomPresenter.exitRoom(it)
            Log.d("RoomDetailActivity", "退出聊天室房间号：" + it)
            RongChatRoomClient.getInstance().quitChatRoom(it, object :
                IRongCoreCallback.OperationCallback() {
                override fun onSuccess() {

                }

                override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode?) {

                }

            })
        }
        RongCoreClient.removeOnReceiveMessageListener(receiveMessageListener)
    }

    /**
     * 房主接受别的房间的邀请：先解散当前房间，IM 连接不断开，留给新房间使用
     */
    fun dissolveForInvite() {
        imHandedOver = true
        leaveChatRoom()
    }

    /**
     * Same as setResultAndFinish, but with result code 14. The chat room destroyed callback uses
     * it.
     */
    private fun finishWithRoomId() {
        val intent = Intent()
        if (!roomId.isNullOrEmpty()) {
            intent.putExtra("player_video_room_id", roomId)
        }
        setResult(14, intent)
        finish()
    }

    /**
     * Does nothing unless orientationDetectEnabled is set. When set, the listener is enabled only
     * if the device can detect orientation.
     */
    private fun updateOrientation() {
        if (orientationDetectEnabled) {
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable()
            } else {
                orientationListener.disable()
            }
        }
    }

    /**
     * The check runs on the calling thread when the task is posted. A task posted just before
     * finishing can still run.
     */
    private fun runOnUiSafe(task: Runnable) {
        if (!isFinishing && !isDestroyed) {
            runOnUiThread(task)
        }
    }

    /**
     * Updating masterId also switches seeking on the gesture controller and the master flag on the
     * bottom controller, so both follow any change of role.
     */
    private fun setMasterId(id: Int) {
        masterId = id
        val isMaster = isRoomMaster()
        mVideoController.setCanChangePosition(isMaster)
        playerController?.setRoomMaster(isMaster)
    }

    /**
     * member is either one user id or "all"/"ALL" for every member. syncPlayerStatus on the
     * receiving side matches "all" without regard to case.
     */
    internal fun sendPlayerStatus(member: String, playerPos: Int, progress: Long) {
        val memberSyncInfo = PlayerStatusBean().apply {
            setMemberId(member)
            setPos(playerPos)
            setPosition(progress)
        }
        // The play state is encoded as 1 while the video is playing and 2 otherwise.
        // A new episode still preparing counts as playing.
        // syncPlayerStatus on the member side treats every value other than 1 as pause.
        if ((videoView?.currentPlayState ?: 0) in VideoView.STATE_PREPARING..VideoView.STATE_PLAYING) {
            memberSyncInfo.setPlayerType(1)
        } else {
            memberSyncInfo.setPlayerType(2)
        }
        val sendJson = GsonUtil.getGson().toJson(memberSyncInfo)

        // Every call overwrites the same KV key, so members always read the master's latest write.
        RongChatRoomClient.getInstance().forceSetChatRoomEntry(
            chatRoomId,
            "masterVideoStatusByUserId",
            sendJson,
            false,
            true,
            null,
            object : IRongCoreCallback.OperationCallback() {
                override fun onSuccess() {
                }

                override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode?) {
                }
            }
        )
    }

    /**
     * Reads the member list entry and takes the nickname of the matching user. sendMessage calls
     * it when no nickname is known yet. The result only affects later messages.
     */
    private fun fetchMemberInfo(userId: String) {
        RongChatRoomClient.getInstance().getChatRoomEntry(chatRoomId,
            "memberList",
            object : IRongCoreCallback.ResultCallback<Map<String, String>>() {
                override fun onSuccess(map: Map<String, String>) {
                    runOnUiSafe {
                        map.toMutableMap().values.forEach {
                            Log.d("RoomDetailActivity", "toMutableMap value:$it")
                            val members = GsonUtil.getGson().fromJson<List<VideoChatMember>>(
                                it,
                                object : TypeToken<List<VideoChatMember>>() {}.type
                            )
                            val member = members.firstOrNull {
                                it.id.toString() == userId
                            }
                            if (member != null) {
                                currentMemberName = member.nickName
                            }
                        }
                    }
                }

                override fun onError(errorCode: IRongCoreEnum.CoreErrorCode?) {
                }
            })
    }

    /**
     * isPublic true sends status 1 and false sends 2. The switch is then updated from
     * onRoomStatusChanged. For example, turning the switch off and entering "1234" sends (roomId,
     * 2, "1234"). Without a chat room id, the UI is simply reset to status 1.
     */
    private fun applyPrivateSetting(isPublic: Boolean, password: String) {
        if (!TextUtils.isEmpty(chatRoomId)) {
            roomPresenter.updatePrivateStatus(
                chatRoomId!!,
                if (!isPublic) 2 else 1,
                password
            )
        } else {
            applyPrivateStatus(1)
        }
    }

    /**
     * The switch and its label are disabled while a privacy dialog is open and enabled again when
     * it closes, so the user cannot open a second change at the same time.
     */
    private fun setPrivateControlsEnabled(enabled: Boolean) {
        privateSwitch.isClickable = enabled
        privateText.isClickable = enabled
    }

    /**
     * Runs when a member joins. For each stored value it looks up the joined user. If found, it
     * adds a welcome chat line of type 1 with that user's nickname. In every case it replaces the
     * member list with the parsed list.
     */
    private fun fetchJoinedMember(userId: String) {
        RongChatRoomClient.getInstance().getChatRoomEntry(chatRoomId,
            "memberList",
            object : IRongCoreCallback.ResultCallback<Map<String, String>>() {
                override fun onSuccess(map: Map<String, String>) {
                    runOnUiSafe {
                        map.toMutableMap().values.forEach {
                            Log.d("RoomDetailActivity", "toMutableMap value:$it")
                            val members = GsonUtil.getGson().fromJson<List<VideoChatMember>>(
                                it,
                                object : TypeToken<List<VideoChatMember>>() {}.type
                            )
                            val member = members.firstOrNull {
                                it.id.toString() == userId
                            }
                            if (member != null) {
                                val chatMessage = VideoChatMessage().apply {
                                    setContent("一起来看剧啦")
                                    setNickName(member.nickName)
                                    setType(1)
                                }
                                chatAdapter.addItem(chatMessage)
                                chatList.scrollToPosition(chatAdapter.itemCount - 1)
                            }
                            memberAdapter.setItems(members.toList())
                        }
                    }
                }

                override fun onError(errorCode: IRongCoreEnum.CoreErrorCode?) {
                }
            })
    }

    /**
     * The label follows the adapter's isReversed flag. It does nothing before the first detail has
     * created an adapter.
     */
    private fun updateSortText() {
        episodeAdapter?.let {
            if (it.isReversed()) {
                sortText.text = "正序"
            } else {
                sortText.text = "倒序"
            }

        }
    }

    /**
     * Every value under "vodId" is passed to loadVideoDetail, and the result arrives in
     * onVideoDetail.
     */
    private fun fetchVodId() {
        RongChatRoomClient.getInstance().getChatRoomEntry(chatRoomId,
            "vodId",
            object : IRongCoreCallback.ResultCallback<Map<String, String>>() {
                override fun onSuccess(map: Map<String, String>) {
                    runOnUiSafe {
                        map.toMutableMap().values.forEach {
                            Log.d("RoomDetailActivity", "getVodId播放视频Id:$it")
                            presenter.loadVideoDetail(it, null)
                        }
                    }
                }

                override fun onError(errorCode: IRongCoreEnum.CoreErrorCode) {
                    Log.d("RoomDetailActivity", "getVodId 失败:" + errorCode.code)
                }
            })

    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. Only the buttons close it: the
     * negative button just dismisses it, and the positive button leaves the room.
     */
    private fun showExitDialog(title: String) {
        val dialog = CommonDialog(context)
        dialog.setContent(null)
        dialog.setTitle(title)
        dialog.setNegativeText("取消")
        dialog.setPositiveText("确认")
        dialog.setCancelable(false)
        dialog.setOnNegativeClickListener { dismissDialog(dialog, it) }
        dialog.setOnPositiveClickListener { onExitConfirmed(dialog, it) }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Returns true whenever the anthology panel is visible, even while its exit animation is still
     * running, so back presses are used up until it is gone. The panel becomes GONE only when the
     * animation ends.
     */
    private fun hideAnthology(): Boolean {
        if (anthologyLayout.visibility == View.VISIBLE) {
            if (isAnthologyHiding) return true
            val exitAnim = AnimationUtils.loadAnimation(context, R.anim.anim_exit_down)
            exitAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    anthologyLayout.visibility = View.GONE
                    isAnthologyHiding = false
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            anthologyLayout.startAnimation(exitAnim)
            isAnthologyHiding = true
            return true
        }
        return false
    }

    /**
     * 取消退出房间
     */
    private fun dismissDialog(dialog: CommonDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * The send listener gets the keyboard and this activity.
     */
    private fun initChatKeyBoard() {
        val board = chatKeyBoard
        board.onClickListener = ChatSendClickListener(board, this)
    }

    /**
     * 确定退出时的回调
     */
    private fun onExitConfirmed(dialog: CommonDialog, view: View) {
        // The room is left before finish(), so exitRoom and quitChatRoom are issued while the
        // activity still holds chatRoomId.
        leaveChatRoom()
        dialog.dismiss()
        finish()
    }

    /**
     * The advanced-action and member listeners are set on RongChatRoomClient statically, replacing
     * any earlier one, while the connection and KV listeners are added. onDestroy undoes them in
     * that same split.
     */
    private fun initChatRoomListeners() {
        RongCoreClient.addConnectionStatusListener(this)
        RongChatRoomClient.setChatRoomAdvancedActionListener(object :
            RongChatRoomClient.ChatRoomAdvancedActionListener {
            override fun onJoining(roomId: String?) {}

            override fun onJoined(roomId: String?) {
                Log.d("RoomDetailActivity", "监听聊天室状态，加入聊天室时触发")
            }

            override fun onReset(roomId: String?) {}

            override fun onQuited(roomId: String?) {
                Log.d("RoomDetailActivity", "监听聊天室状态，退出聊天室时触发")

            }

            override fun onDestroyed(
                roomId: String?,
                type: IRongCoreEnum.ChatRoomDestroyType?,
            ) {
                Log.d("RoomDetailActivity", "监听聊天室状态，聊天室被销毁时触发")
                // Only the destruction of this activity's own room closes the screen. The user is
                // told through an alert when the app is in the foreground and through a toast
                // otherwise.
                if (roomId == chatRoomId) {
                    runOnUiSafe {
                        val isDialogShow = isAppForeground()
                        Log.d("RoomDetailActivity", "弹出对话框")
                        finishWithRoomId()
                        if (isDialogShow) {
                            MainHandler.postDelayed({
                                showAlertInRoom("该房间已被房主解散了")
                            }, 500L)
                        } else {
                            context.showToast("该房间已被房主解散了(${AppInfoUtil.getAppName(context)})")
                        }
                    }
                }
            }

            override fun onError(
                roomId: String?,
                errorCode: IRongCoreEnum.CoreErrorCode?,
            ) {
            }

        })
        // Member join and quit events from the SDK are passed to handleMemberActions on the UI
        // thread.
        RongChatRoomClient.setChatRoomMemberListener { chatRoomMemberActions, _ ->
            runOnUiSafe {
                handleMemberActions(chatRoomMemberActions)
            }
        }

        RongChatRoomClient.getInstance().addKVStatusListener(kvStatusListener)
    }

    /**
     * checked is the switch state that was asked for. Only a 4-character password is accepted;
     * anything else shows the inline error and keeps the dialog open. Cancel puts the switch back
     * without firing onCheckedChanged and enables the controls again.
     */
    private fun showPrivatePasswordDialog(checked: Boolean) {
        if (DialogUtils.isShowing(PasswordDialog::class.java)) return
        val dialog = PasswordDialog(context)
        dialog.setDialogTitle("设置私密放映厅密码")
        dialog.setCancelable(false)
        dialog.setConfirmClickListener {
            val password = dialog.getInputContent()
            if (password.length == 4) {
                applyPrivateSetting(checked, password)
                setPrivateControlsEnabled(true)
                dialog.dismiss()
            } else {
                dialog.setCodeState(true, "请输入4位密码")
            }
        }
        dialog.setCancelClickListener {
            privateSwitch.setCheckedNoEvent(!checked)
            updatePrivateText(!checked)
            dialog.dismiss()
            setPrivateControlsEnabled(true)
        }
        DialogUtils.show(dialog)
    }

    /**
     * For each join, the member list is fetched again, and the master also sends the newcomer its
     * current episode and position. For each quit, the member is removed unless it is the current
     * user. The title's member count is then set from the adapter size after every action.
     */
    private fun handleMemberActions(chatRoomMemberActions: List<ChatRoomMemberAction>) {
        chatRoomMemberActions.forEach {
            if (it.chatRoomMemberAction == ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_JOIN) {
                Log.d("RoomDetailActivity", "谁加入了房间用户id:" + it.userId)
                fetchJoinedMember(it.userId)
                if (isRoomMaster()) {
                    val playerPos = playerControl.playerPos
                    val currentPosition = playerControl.controlWrapper.currentPosition
                    sendPlayerStatus(
                        it.userId,
                        playerPos,
                        currentPosition
                    )
                }
            }
            if (it.chatRoomMemberAction == ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_QUIT) {
                Log.d("RoomDetailActivity", "谁退出了房间用户id:" + it.userId)
                val currentUser = User.getInstance().id.toString()
                if (currentUser != it.userId) {
                    memberAdapter.removeMember(it.userId)
                }
            }
            titleController.mMemberCount =
                memberAdapter.itemCount.toString()
        }
    }

    /**
     * 显示申请公开放映厅的询问小窗
     */
    private fun showPublicDialog() {
        if (DialogUtils.isShowing(CommonDialog::class.java)) return
        val dialog = CommonDialog(context)
        dialog.setContent(null)
        dialog.setTitle("设为公开反映厅后,所有人均可加入")
        dialog.setPositiveText("公开")
        dialog.setCancelable(false)
        dialog.setOnPositiveClickListener {
            dialog.dismiss()
            setPrivateControlsEnabled(true)
            // The switch is checked on this path, so applyPrivateSetting sends status 1 with an
            // empty password.
            applyPrivateSetting(privateSwitch.isChecked, "")
        }
        dialog.setOnNegativeClickListener {
            dialog.dismiss()
            setPrivateControlsEnabled(true)
            applyPrivateStatus(2)
        }
        DialogUtils.show(dialog)
    }

    private fun showShareDialog() {
        shareService?.showSharePlatformPicker(context, sharePlatformListener)
    }

    /**
     * Status 1 checks the switch and anything else unchecks it. setCheckedNoEvent keeps
     * onCheckedChanged from firing again.
     */
    private fun applyPrivateStatus(status: Int) {
        privateSwitch.setCheckedNoEvent(status == 1)
        updatePrivateText(status == 1)
    }

    private fun updatePrivateText(isPrivate: Boolean) {
        if (isPrivate) {
            privateText.text = "公开放映厅"
        } else {
            privateText.text = "私密放映厅"
        }
    }

    /**
     * Only the master sees the private controls, which start checked. chatRoomId is stored before
     * the join starts, so KV callbacks and messages use this room.
     */
    private fun joinChatRoom(chatRoomId: String) {
        if (isRoomMaster()) {
            privateSwitch.visibility = View.VISIBLE
            privateText.visibility = View.VISIBLE
            privateSwitch.setCheckedNoEvent(true)
            updatePrivateText(true)
        } else {
            privateSwitch.visibility = View.GONE
            privateText.visibility = View.GONE
        }
        this.chatRoomId = chatRoomId
        ImManager.joinChatRoom(chatRoomId, -1, object : IRongCoreCallback.OperationCallback() {
            override fun onSuccess() {
                // chatRoomJoined is set on the callback's thread before the UI work is posted.
                // showContentIfReady then sees it even if the detail arrives in between.
                chatRoomJoined = true
                Log.d("RoomDetailActivity", "joinChatRoom onSuccess")
                runOnUiThread {
                    memberAdapter.setSelectedMember(masterId)

                    val chatMessage = VideoChatMessage().apply {
                        setType(0)
                        setContent("欢迎和更多的人一起看剧聊剧！畅所欲言！看剧期间严禁出现违法乱纪、低俗色情、人身攻击，谈论政治等内容。请文明发言哦～")
                    }
                    chatAdapter.addItem(chatMessage)
                    // The share picker opens only on a fresh start, not after a restore.
                    if (!restoredFromState) {
                        showShareDialog()
                    }
                    showContentIfReady()
                }
            }

            override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode) {
                Log.d("RoomDetailActivity", "joinChatRoom onError:" + coreErrorCode.code)
                runOnUiSafe {
                    statusLayout.showError()
                }
            }

        })
    }

    private fun disableOrientation() {
        if (orientationDetectEnabled) {
            orientationListener.disable()
        }
    }

    /**
     * An empty or null list leaves the current members as they are. Otherwise the list is
     * replaced, and the current user's nickname is stored when the user appears in it.
     */
    private fun handleMemberList(list: List<VideoChatMember>?) {
        if (!list.isNullOrEmpty()) {
            memberAdapter.setItems(list)
            val member = list.firstOrNull {
                it.id == User.getInstance().id
            } ?: return
            currentMemberName = member.nickName
        }
    }

    /**
     * The JSON is parsed from the bracket-wrapped map values, so it yields one PlayerStatusBean
     * per stored value. Only the first one is used.
     */
    private fun syncPlayerStatus(syncMap: Map<String, String>) {
        Log.d("RoomDetailActivity", "同步房主的播放进度：${syncMap.values}")
        val playerStatus = GsonUtil.getGson().fromJson<List<PlayerStatusBean>>(
            syncMap.values.toString(),
            object : TypeToken<List<PlayerStatusBean>>() {}.type
        )
        if (playerStatus.isNotEmpty()) {
            val bean = playerStatus.safeGet(0) ?: return
            val userId = bean.memberId
            val episode = bean.pos
            val progress = bean.position
            val playState = bean.playerType
            // A status applies here when it names this user or "all" in any case. Statuses for
            // other members are ignored.
            if (userId == User.getInstance().id.toString() || userId.equals("all", ignoreCase = true)) {
                Log.d(
                    "RoomDetailActivity",
                    "下发给" + userId + ",集数：" + episode + "，进度：" + progress + "，播放状态：" + playState
                )
                val videoView = videoView ?: return
                if (playState == 1) {
                    isPlayingMaster = true
                    videoView.resume()
                } else {
                    isPlayingMaster = false
                    videoView.pause()
                }
                val currentPlayState = videoView.currentPlayState
                // The episode is switched only when the target episode differs and the player is
                // in state 3, 4, 5 or 7. In any other state the episode is kept and only the
                // position is applied.
                if (playerControl.playerPos != episode
                    && (currentPlayState in VideoView.STATE_PLAYING..VideoView.STATE_PLAYBACK_COMPLETED || currentPlayState == VideoView.STATE_BUFFERED)
                ) {
                    playerPosition = episode
                    playEpisode(episode, true)
                }
                // In states 0 and 6 the progress is not applied with seekTo. It is passed to
                // skipPositionWhenPlay instead.
                // The state is read again after a switch: the new episode is still preparing
                // (state 1) and takes the position the same way.
                if (videoView.currentPlayState !in arrayOf(VideoView.STATE_IDLE, VideoView.STATE_PREPARING, VideoView.STATE_BUFFERING)) {
                    videoView.seekTo(progress)
                } else {
                    videoView.skipPositionWhenPlay(progress)
                }
            }
        }
    }

    /**
     * Runs on the master. A member's "memberSync" entry with type 1 is answered by writing the
     * master's current episode and position, addressed to that member's id.
     */
    private fun reportMasterStatus(syncMap: Map<String, String>) {
        Log.d("RoomDetailActivity", "获取房主的播放进度：${syncMap.values}")
        val syncList = GsonUtil.getGson().fromJson<List<SyncRoomMasterStatusBean>>(
            syncMap.values.toString(),
            object : TypeToken<List<SyncRoomMasterStatusBean>>() {}.type
        )
        if (syncList.isNotEmpty()) {
            val bean = syncList.safeGet(0) ?: return
            val userId = bean.memberId
            if (bean.type == 1) {
                val videoView = videoView ?: return
                val currentPosition = videoView.currentPosition
                val playerPos = playerControl.playerPos
                sendPlayerStatus(userId.toString(), playerPos, currentPosition)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onVideoDetail(success: Boolean, detail: VideoDetail?) {
        // A detail arriving after the screen is gone is dropped.
        if (isFinishing || isDestroyed) return
        if (success) {
            // The previous detail is destroyed before the reference is replaced, so the master's
            // status updates can reload detail without leaking the old one.
            videoDetail?.destroy()
            videoDetail = detail
            bgView.loadImage(videoDetail?.detail?.pic)
            if (detail?.detail?.typeName == "电影") {
                vodNameText.text = "正片：${detail?.detail?.name}"
            } else {
                vodNameText.text = "剧集：${detail?.detail?.name}"
            }
            // Each load creates a new adapter over the first line's episodes. Selection and sort
            // label are then set again, starting from playerPosition.
            episodeAdapter = AnthologyAdapter { videoDetail!! }
            anthologyList.adapter = episodeAdapter
            val line = videoDetail?.lines.safeGet(0)
            if (line != null) {
                episodeAdapter?.setItems(line.episodes)
            }
            episodeAdapter?.setSelectedPosition(playerPosition)
            updateSortText()
            val onPlayerPosChanged: (Int) -> Unit = {
                Log.d("RoomDetailActivity", "mOnPlayerPosChangedListener:$it")
                episodeAdapter?.setSelectedPosition(it)
            }
            // Playback starts automatically at playerPosition. The detail is also the second
            // condition showContentIfReady waits for.
            playEpisode(playerPosition, true)
            showContentIfReady()
        } else {
            statusLayout.showError()
        }
    }

    /**
     * A non-null bundle means the activity is being recreated. Only a master saved "room_info", so
     * for members roomBean stays null here.
     */
    override fun onInitContent(bundle: Bundle?) {
        super.onInitContent(bundle)
        restoredFromState = bundle != null
        roomBean = bundle?.getParcelable("room_info")
    }

    /**
     * The episode that is played is clamped, but playerPos records the index as given. With 10
     * episodes, index 12 plays episode 0. Without a loaded detail the size is 0, so every index
     * plays 0.
     */
    fun playEpisode(index: Int, autoPlay: Boolean = false) {
        var pos = index
        val size = videoDetail?.lines?.let {
            it.safeGet(0)
        }?.episodes?.size ?: 0
        if (index >= size || pos < 0) pos = 0
        playerControl.resetPlayState()
        // With ads enabled, only the master shows the ad and asks the presenter for one, passing
        // the index, the clamped position and autoPlay along. Members play at once.
        if (playerControl.isAdEnabled()) {
            if (isRoomMaster()) {
                playerControl.showAd(index) {
                    presenter.requestAd(101, 0, PlaybackStartAction(this, index, Ref.IntRef().apply { element = pos }, autoPlay))
                }
            } else {
                playerControl.playerPos = index
                playerControl.playEpisodeAt(pos, autoPlay)
                episodeAdapter?.setSelectedPosition(pos)
            }
        } else {
            playerControl.playerPos = index
            playerControl.playEpisodeAt(pos, autoPlay)
            episodeAdapter?.setSelectedPosition(pos)
        }
    }

    /**
     * The item is looked up in the detail's first line. If it is not found, indexOf gives -1 and
     * nothing happens. Otherwise the episode plays and, for the master, is broadcast.
     */
    fun playEpisodeItem(item: VideoEpisode) {
        val index = videoDetail?.detail?.lines?.get(0)?.episodes?.indexOf(item)
        if (index != null && index >= 0) {
            playEpisode(index)
            onEpisodeSelected(index)
        }
    }

    /**
     * Returns false on the last episode. With 12 episodes and current index 11, nothing changes.
     * The !! requires a loaded detail.
     */
    fun playNext(): Boolean {
        val currentPlayerPos = currentPlayerPos()
        if (currentPlayerPos >= videoDetail!!.lines[0].episodeCount - 1) {
            return false
        }
        playerControl.resetPlayState()
        if (playerControl.isAdEnabled()) {
            playerControl.showAd(currentPlayerPos() + 1) {
                presenter.requestAd(101, 0, NextEpisodeAction(this))
            }
        } else {
            // Without ads the index is advanced for everyone, but only the master starts playback
            // and broadcasts the new episode.
            playerControl.playerPos = playerControl.playerPos + 1
            if (isRoomMaster()) {
                playerControl.playEpisodeAt(currentPlayerPos())
                onEpisodeSelected(currentPlayerPos())
            }
        }
        return true
    }

    /**
     * A token starts the connection. A failure, or a success without a bean, leaves the screen
     * either in error or still loading.
     */
    override fun onRongCloudToken(success: Boolean, rongCloudBean: RongCloudBean?) {
        if (success) {
            rongCloudBean?.apply {
                connectRongIM(token)
            }
        } else {
            statusLayout.showError()
        }
    }

    /**
     * The bean is stored and attachPresenter runs again. With inviteBean now set, it takes the
     * invite path and connects with the bean's token.
     */
    override fun onInviteResult(success: Boolean, inviteBean: InviteVideoChatRoomBean?) {
        if (success && inviteBean != null) {
            this.inviteBean = inviteBean
            attachPresenter()
        } else {
            statusLayout.showError()
        }
    }

    /**
     * If no nickname is known yet, a lookup starts, but this message goes out with the user's own
     * nickname. The nickname travels in the TextMessage extra field, which the receive listener
     * reads back.
     */
    fun sendMessage(content: CharSequence) {
        if (currentMemberName == null) {
            fetchMemberInfo(User.getInstance().id.toString())
        }
        val nickName = currentMemberName ?: User.getInstance().nickname
        val textMessage = TextMessage.obtain(content.toString()).apply {
            extra = nickName.toString()
        }
        val messageContent = Message.obtain(
            chatRoomId,
            Conversation.ConversationType.CHATROOM,
            textMessage
        )
        // The sent message is added to the local chat only in onSuccess, so a failed send shows
        // nothing.
        RongIMClient.getInstance().sendMessage(messageContent, null, null,
            object : IRongCallback.ISendMessageCallback {
                override fun onAttached(message: Message?) {
                }

                override fun onSuccess(message: Message) {
                    runOnUiSafe {
                        val currentSenderId = message.senderUserId
                        val sentMessage = message.content as TextMessage
                        val sentContent = sentMessage.content
                        val extraMessage = sentMessage.extra
                        Log.d(
                            "RoomDetailActivity",
                            "发送消息成功：" + extraMessage + ":发送了:" + sentContent
                        )
                        val chatMessage = VideoChatMessage().apply {
                            setContent(sentContent)
                            setNickName(extraMessage)
                            setType(
                                if (currentSenderId == masterId.toString()) {
                                    3
                                } else {
                                    2
                                }
                            )
                        }
                        chatAdapter.addItem(chatMessage)
                        chatList.scrollToPosition(chatAdapter.itemCount - 1)
                        titleController.showChatMessage(chatMessage)
                    }
                }

                override fun onError(
                    message: Message?,
                    errorCode: RongIMClient.ErrorCode?,
                ) {
                }

            })
    }

    /**
     * Code 1001 also finishes the screen. Any error is then shown as an alert in the foreground or
     * a toast in the background.
     */
    override fun onEnterRoomError(code: Int, errorMsg: String) {
        when (code) {
            1001 -> {
                finish()
            }
        }
        if (isAppForeground()) {
            MainHandler.postDelayed({
                showAlertInRoom(errorMsg)
            }, 500L)
        } else {
            context.showToast("$errorMsg(${AppInfoUtil.getAppName(context)})")
        }
    }

    /**
     * Code 1001 finishes the screen, and 1002 finishes it with result code 11 and the room id. The
     * message is shown after either, or on its own for other codes.
     */
    override fun onInviteError(code: Int, errorMsg: String) {
        when (code) {
            1001 -> {
                finish()
            }
            1002 -> {
                setResultAndFinish()
            }
        }
        if (isAppForeground()) {
            MainHandler.postDelayed({
                showErrorDialog(errorMsg)
            }, 500L)
        } else {
            context.showToast("$errorMsg(${AppInfoUtil.getAppName(context)})")
        }
    }

    /**
     * Marks the episode in the list. On the master it also broadcasts the new episode to every
     * member with position 0.
     */
    fun onEpisodeSelected(positionOfEpisode: Int) {
        episodeAdapter?.setSelectedPosition(positionOfEpisode)

        if (isRoomMaster()) {
            sendPlayerStatus(
                "ALL",
                positionOfEpisode,
                0L
            )
        }
    }

    fun onPlayerPositionChanged(pos: Int) {
        episodeAdapter?.setSelectedPosition(pos)
    }

    /** 房主选集：播放并通知成员 */
    fun selectEpisode(pos: Int) {
        playEpisode(pos)
        onEpisodeSelected(pos)
    }

    /**
     * Returns masterId, which is -1 until a room or invite has set it.
     */
    fun getRoomOwnerId(): Int = masterId

    fun getAnthologyLayout(): View = anthologyLayout

    /**
     * Reads the bottom controller's index, so the first call builds playerControl and needs
     * videoView to exist.
     */
    fun currentPlayerPos(): Int {
        return playerControl.playerPos
    }

    /**
     * On success the room sets the master, the member limit and the share text, and the join
     * starts. A success without a bean does nothing and leaves the loading state on screen.
     */
    override fun onEnterRoomResult(success: Boolean, bean: VideoChatRoomBean?) {
        if (success) {
            bean?.let {
                roomBean = bean
                setMasterId(it.memberId)
                maxMemberCount = it.maxNumber
                shareText = it.shareText
                titleController.mShareText = shareText
                titleController.mMaxNumber = maxMemberCount
                joinChatRoom(it.roomId)
            }
        } else {
            statusLayout.showError()
        }
    }

    /**
     * A failed change puts the switch back to status 1, checked.
     */
    override fun onRoomStatusChanged(roomId: String, privateType: Int, code: String, success: Boolean) {
        if (success) {
            applyPrivateStatus(privateType)
        } else {
            applyPrivateStatus(1)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onBackPressed() {
        if (videoView?.onBackPressed() == true) {
            return
        }
        if (!chatKeyBoard.handleBackPress()) {
            if (!hideAnthology()) {
                // A status layout that reports 0 asks for confirmation, with a title for the
                // master or the member. Any other status leaves the chat room and closes at once.
                if (statusLayout.status == 0) {
                    if (isRoomMaster()) {
                        showExitDialog("确定关闭房间")
                    } else {
                        showExitDialog("确定退出房间")
                    }
                } else {
                    leaveChatRoom()
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Only being kicked by another client is handled. isExiting is set at once, on the SDK's
     * thread, so later leave calls do not try to quit the room again.
     */
    override fun onChanged(status: IRongCoreListener.ConnectionStatusListener.ConnectionStatus) {
        when (status) {
            IRongCoreListener.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT -> {
                isExiting = true
                runOnUiSafe {
                    onKickedOffline()
                }
            }
            else -> {
            }
        }
    }

    /**
     * The controls stay disabled until the dialog that opens here closes. Turning the switch on
     * asks to go public. Turning it off asks for a password.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.sb_private -> {
                setPrivateControlsEnabled(false)
                if (isChecked) {
                    showPublicDialog()//将房间公开处理
                } else {
                    showPrivatePasswordDialog(isChecked)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close_anthology -> {
                hideAnthology()
            }
            R.id.iv_add_member -> {
                // The picker opens while the member count is at most the limit. With a limit of 8,
                // a ninth member still gets the picker, and only a count above 8 shows the toast.
                if (memberAdapter.itemCount <= maxMemberCount) {
                    showShareDialog()
                } else {
                    context.showToast("对不起，目前放映厅只支持8人同时观看")
                }
            }
            // The sort flip refreshes the whole list and scrolls back to the top.
            R.id.tv_sort -> {
                episodeAdapter?.apply {
                    setReversed(!isReversed())
                    updateSortText()
                    notifyDataSetChanged()
                    anthologyList.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * In landscape the window does not resize for the keyboard. In portrait it resizes. The
     * keyboard starts hidden in both.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    /**
     * Listeners registered in initView are removed here, and the IM connection is closed unless
     * it was handed over to an invited room (dissolveForInvite). The static chat room listeners
     * then stay, as the invited room has already set its own.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoView?.release()
        PlayerHelper.release()
        RongCoreClient.removeConnectionStatusListener(this)
        RongChatRoomClient.getInstance().removeKVStatusListener(kvStatusListener)
        RongCoreClient.removeOnReceiveMessageListener(receiveMessageListener)
        if (imHandedOver) return
        RongChatRoomClient.setChatRoomAdvancedActionListener(null)
        RongChatRoomClient.setChatRoomMemberListener(null)
        ImManager.disconnect()
    }

    /**
     * Progress is saved only when the episode playing is the stored last-look episode. If the
     * stored episodePos is 3 and playerPos is 3, the position is saved. If playerPos is 4, only
     * the update time changes.
     */
    override fun onPause() {
        super.onPause()
        disableOrientation()
        val videoDetail = videoDetail
        val videoView = videoView ?: return
        if (videoDetail != null) {
            if (videoDetail.lines.isNullOrEmpty()) return
            val lastLookVideo = playerControl.mLastLookVideo
            if (lastLookVideo != null) {
                if (playerControl.playerPos == lastLookVideo.episodePos)
                    lastLookVideo.setPlayProgress(videoView.currentPosition)
                lastLookVideo.setUpdateTime(System.currentTimeMillis())
                val userPreference = GlobalData.getInstance()
                userPreference.put(
                    LastLookVideo::class.java,
                    lastLookVideo
                )
            }
        }
        // A player that was already paused leaves the flag false, so onResume does not start it
        // again after a user pause.
        if (videoView.currentPlayState != VideoView.STATE_PAUSED) {
            wasPlayingBeforePause = true
        }
        videoView.pause()
    }

    /**
     * The flag is cleared after use, so each pause is resumed at most once.
     */
    override fun onResume() {
        super.onResume()
        if (wasPlayingBeforePause) {
            videoView?.resume()
        }
        wasPlayingBeforePause = false
        updateOrientation()
    }

    /**
     * Only the master saves the room bean. After recreation the connect callback reuses it instead
     * of creating a new room.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val currentRoomBean = roomBean
        if (isRoomMaster() && currentRoomBean != null) {
            outState.putParcelable("room_info", currentRoomBean)
        }
    }

    /**
     * The three paths are an invite bean (use its token and master), a room id (resolve it with
     * inviteToRoom, which comes back through onInviteResult), or neither (fetch a token for a new
     * room). The retry button runs it again.
     */
    override fun attachPresenter() {
        val inviteBean = inviteBean
        val roomId = roomId
        if (inviteBean != null) {
            Log.d("RoomDetailActivity", "邀请进入房间")
            val rongToken = inviteBean.token
            setMasterId(inviteBean.masterId)
            maxMemberCount = inviteBean.maxNumber
            shareText = inviteBean.shareText
            titleController.mMaxNumber = maxMemberCount
            titleController.mShareText = shareText
            isInvited = true
            connectRongIM(rongToken)
        } else if (roomId != null) {
            roomPresenter.inviteToRoom(
                roomId,
                privatePassword,
                privateJumpCheck
            )
        } else {
            Log.d("RoomDetailActivity", "房主创建房间")
            roomPresenter.fetchRongCloudToken()
        }
    }

    /**
     * Every master check in this class comes down to this comparison.
     */
    fun isRoomMaster(): Boolean {
        return (masterId == User.getInstance()?.id)
    }

    /**
     * Writes a type 1 request with the user's id under "memberSync". The master's KV listener
     * answers it in reportMasterStatus.
     */
    fun requestMasterSync() {
        val assemblyMemberSync = SyncRoomMasterStatusBean()
            .apply {
                setMemberId(User.getInstance().id)
                setType(1)
            }
        val returnMemberSync = GsonUtil.getGson().toJson(assemblyMemberSync)
        RongChatRoomClient.getInstance().forceSetChatRoomEntry(
            chatRoomId,
            "memberSync",
            returnMemberSync,
            false,
            true,
            null,
            object : IRongCoreCallback.OperationCallback() {
                override fun onSuccess() {
                }

                override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode?) {
                }
            }
        )
    }

    /**
     * The master broadcasts its current episode and position to all. A member asks the master for
     * a sync and shows a toast.
     */
    fun syncProgress() {
        val videoView = videoView ?: return
        if (isRoomMaster()) {
            val progress = videoView.currentPosition
            sendPlayerStatus(
                "all",
                playerControl.playerPos,
                progress
            )
        } else {
            requestMasterSync()
            context.showToast("正在同步房主的进度中...")
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun detachPresenter() {
        inviteBean = intent.getParcelableExtra("player_video_invite_room")
        Log.d("RoomDetailActivity", "initView")
        statusLayout.showLoading()
        StatusBarUtil.setLightMode(window, false)
        val view = VideoView<AbstractPlayer>(this)
        videoView = view
        // The height is 9/16 of the shorter screen side. A 1080 x 2400 screen gives 1080 * 0.5625
        // = 607.5, which is truncated to 607.
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            (Math.min(this.getScreenWidth(), this.getScreenHeight()) * 0.5625f).toInt()
        )
        // Progress is never stored, and getSavedProgress always returns 0, so playback position
        // comes only from the room's sync.
        view.setProgressManager(object : ProgressManager() {
            override fun saveProgress(url: String?, progress: Long) {
            }

            override fun getSavedProgress(url: String?): Long {
                return 0
            }
        })

        // Fast forward is off. Seeking follows the master role and is updated later by
        // setMasterId.
        val controller = RoomGestureController(context)
        controller.setCanFastForward(false)
        controller.setCanChangePosition(isRoomMaster())
        controller.setListenerOrientationChange(!orientationDetectEnabled)
        mVideoController = controller
        // This is the first read of playerControl, after videoView has been assigned above.
        // titleController depends on it.
        controller.addControlComponent(playerControl)
        controller.addControlComponent(titleController)
        controller.addControlComponent(CompleteVideoControllerView(titleController))
        controller.addControlComponent(ErrorVideoControllerView(context, playerControl))
        controller.addControlComponent(PlayerStateView(view))
        controller.controlWrapper
        controller.addControlComponent(PlayerLoadingView(context))
        controller.setEnableInNormal(true)
        // 将控制器添加到播放器中
        view.setVideoController(controller)
        // The original wrapper is captured before it is replaced. The override delegates to it, so
        // calling controller.controlWrapper.togglePlay() inside the override would call itself.
        val originalWrapper = controller.controlWrapper
        controller.setControlWrapper(
            object : RoomControlWrapper(view, this@PlayerRoomDetailActivity, controller, view) {
                override fun togglePlay() {
                    originalWrapper.togglePlay()
                    // Each play or pause toggle also runs syncProgress. The master broadcasts its
                    // state, and a member asks the master for its state.
                    syncProgress()
                }
            }
        )
        videoContainer.addView(view)

        roomMemberList.adapter = memberAdapter

        chatList.adapter = chatAdapter
        RongCoreClient.addOnReceiveMessageListener(receiveMessageListener)
        // A touch on the chat list closes the keyboard. Returning false lets the list still
        // scroll.
        chatList.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                chatKeyBoard.handleBackPress()
            }
            false
        }

        // Tapping the label flips the switch, and the switch's listener then opens the right
        // dialog.
        privateText.setOnClickListener {
            setPrivateControlsEnabled(false)
            privateSwitch.isChecked = !privateSwitch.isChecked
        }
        initChatRoomListeners()
        initChatKeyBoard()
        privateSwitch.setOnCheckedChangeListener(this)
        closeAnthologyView.setOnClickListener(this)
        addMemberView.setOnClickListener(this)
        sortText.setOnClickListener(this)
        statusLayout.setRetryOnClickListener {
            attachPresenter()
        }
        // While the input is active and the list can still scroll down, every layout pass scrolls
        // to the newest message.
        chatList.viewTreeObserver.addOnGlobalLayoutListener {
            if (chatKeyBoard.isInputActive() && chatList.canScrollVertically(1)) {
                chatList.scrollToPosition(chatAdapter.itemCount - 1)
            }
        }
    }

    override fun attachSetter(setter: DetailSetter) {
    }

}
