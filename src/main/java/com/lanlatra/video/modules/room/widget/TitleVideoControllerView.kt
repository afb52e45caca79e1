/*
 * The top bar of the room player, with the title, an online-member count, share and chat buttons,
 * and two back buttons. The title follows the episode index that the bottom controller's position
 * listener pushes, combined with the detail that the bottom controller supplies on each read.
 * onVisibilityChanged ties this bar to the controller's show and hide, and onPlayerStateChanged
 * shows the title, count and function row only in full screen. Dialogs opened through showDialog
 * share one dismiss listener that restarts the controller's fade-out. The bar also exposes the
 * auto-play flag, isNeedScore and hasNextEpisode, which the completion overlay reads.
 */
package com.lanlatra.video.modules.room.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.basic.dialog.DialogUtils
import com.lanlatra.basic.util.ListUtil
import com.lanlatra.basic.util.safeGet
import com.lanlatra.video.modules.player.bean2.TaskVideoDetail
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules.room.dialog.ChatVideoDialog
import com.lanlatra.video.modules.room.dialog.ShareDialog
import com.lanlatra.video.modules_player.R
import com.tencent.mmkv.MMKV

/**
 * VideoPlayerController的标题部分
 *
 */
@SuppressLint("ViewConstructor")
class TitleVideoControllerView(private val bottomController: RoomBottomController) :
    FrameLayout(bottomController.context),
    IControlComponent, View.OnClickListener {

    val videoView: VideoView<*> = bottomController.videoView
    private var controlWrapper: ControlWrapper? = null
    private val backImage: ImageView
    private val backImage2: ImageView
    private val container: ConstraintLayout
    private val functionLayout: LinearLayout
    private val titleText: TextView
    private val shareImage: ImageView
    private val chatImage: ImageView
    private val memberCountText: TextView
    private val unreadBadge: View

    /**
     * A single listener instance is attached to every dialog that showDialog opens.
     */
    private val onDismissListener = DialogInterface.OnDismissListener { onDialogDismiss(it) }
    private var dialogShowing = false
    /**
     * The chat dialog is built on the first chat open and reused on later opens.
     */
    private var chatDialog: ChatVideoDialog? = null
    /**
     * Holds the last position from the bottom controller and indexes line.episodes in the title
     * getter.
     */
    private var episodeIndex = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_player_video_room_title_controller, this, true)


        backImage = findViewById(R.id.iv_back)
        backImage2 = findViewById(R.id.iv_back2)
        container = findViewById(R.id.cl_container)
        functionLayout = findViewById(R.id.ll_function)
        titleText = findViewById(R.id.tv_title)
        shareImage = findViewById(R.id.iv_share)
        chatImage = findViewById(R.id.iv_chat)
        memberCountText = findViewById(R.id.tv_room_member_count)
        unreadBadge = findViewById(R.id.bg_unread)

        // Each position update stores the index and rebuilds the title text at once.
        bottomController.addPositionListener {
            episodeIndex = it
            titleText.text = title
        }

        shareImage.setOnClickListener(this)
        chatImage.setOnClickListener(this)
    }


    /**
     * Asks the detail supplier on every read.
     */
    val detail get() = bottomController.detail.invoke()

    val title: String
        get() {
            val detail = bottomController.detail.invoke()
            // If the detail has no first line, the title is just the video name.
            val line = detail.lines.safeGet(0) ?: return detail.videoName
            // A TaskVideoDetail always uses its own episodeName and ignores episodeIndex.
            return if (detail is TaskVideoDetail) {
                "${detail.videoName}-${detail.episodeName}"
            } else {
                // Example: episodeCount 0 gives the video name only; with episodes and
                // episodeIndex 2, the video name is followed by a dash and the title of the third
                // episode.
                if (line.episodeCount <= 0) {
                    detail.videoName
                } else {
                    val episode = line.episodes[episodeIndex]
                    "${detail.videoName}-${episode.title}"
                }
            }
        }

    /**
     * Used as the denominator of the member-count text.
     */
    var mMaxNumber = 8
    var mMemberCount = "0"
        set(value) {
            // Assigning the same count again skips the text refresh.
            if (field != value) {
                field = value
                refreshMemberCount()
            }
        }
    var mShareText: String? = null
    val mAutoResumePlayer: Boolean
        get() = MMKV.defaultMMKV().decodeBool("video_keep_play", true)

    private fun showDialog(dialog: Dialog) {
        dialog.setOnDismissListener(onDismissListener)
        DialogUtils.show(dialog)
    }

    private fun onDialogDismiss(dialog: DialogInterface) {
        this.dialogShowing = false
        // Once any dialog from showDialog closes, the controller's auto-hide restarts.
        controlWrapper?.startFadeOut()
    }

    private fun showChatDialog() {
        if (chatDialog == null) {
            chatDialog = ChatVideoDialog(context)
        }
        // Stops a second chat dialog from stacking on an open one; opening the dialog clears the
        // unread badge and then refreshes its messages.
        if (!DialogUtils.isShowing(ChatVideoDialog::class.java)) {
            unreadBadge.isGone = true
            chatDialog?.let { showDialog(it) }
            chatDialog?.refreshMessages()
        }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        if (isVisible) {
            // Shows and animates only on a real change to visible, so repeated show calls do not
            // replay the animation; hiding always sets GONE and runs the animation.
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
                anim?.let { startAnimation(anim) }
            }
        } else {
            visibility = View.GONE
            anim?.let { startAnimation(anim) }
        }
    }

    override fun onLockStateChanged(isLocked: Boolean) {

    }

    val isNeedScore: Boolean
        get() = bottomController.isNeedScore

    fun showChatMessage(message: VideoChatMessage) {
        if (videoView.isFullScreen) {
            // While the chat dialog is closed, a new message only lights the badge and is not
            // added to the dialog here.
            if (chatDialog == null || !chatDialog!!.isShowing) {
                unreadBadge.isVisible = true
            } else {
                chatDialog?.addMessage(message)
                unreadBadge.isGone = true
            }
        } else {
            // Outside full screen the badge stays hidden, matching the chat button, which
            // onPlayerStateChanged hides there.
            unreadBadge.isGone = true
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
        if (controlWrapper?.isLocked == true) { //锁屏状态下不隐藏
            return
        }
        // The bar turns VISIBLE only if the controller is currently showing; otherwise its
        // visibility is left as it is.
        val visible = controlWrapper?.isShowing == true
        when (playerState) {
            VideoView.PLAYER_FULL_SCREEN -> {
                if (visible) {
                    visibility = View.VISIBLE
                }
                val hasCutout = controlWrapper!!.hasCutout()
                if (hasCutout) {
                    val cutoutHeight = controlWrapper!!.getCutoutHeight()
                    container.setPadding(cutoutHeight, 0, cutoutHeight, 0)
                } else {
                    container.setPadding(0, 0, 0, 0)
                }

                functionLayout.isVisible = true
                titleText.isVisible = true
                memberCountText.isVisible = true
                backImage.isVisible = true
                backImage2.isVisible = false
            }
            else -> {
                container.setPadding(0, 0, 0, 0)
                if (visible) {
                    visibility = View.VISIBLE
                }
                functionLayout.isVisible = false
                titleText.isVisible = false
                memberCountText.isVisible = false
                backImage.isVisible = false
                backImage2.isVisible = true
            }
        }
        // Share and chat appear only in full screen, and leaving full screen also clears the
        // badge.
        chatImage.isVisible = playerState == VideoView.PLAYER_FULL_SCREEN
        shareImage.isVisible = playerState == VideoView.PLAYER_FULL_SCREEN
        if (playerState != VideoView.PLAYER_FULL_SCREEN) {
            unreadBadge.isGone = true
        }
    }

    val hasNextEpisode: Boolean
        get() = bottomController.playNext()

    fun refreshMemberCount() {
        // Example: a count of "3" with a maximum of 8 gives "3/8" followed by the online suffix.
        memberCountText.text = "$mMemberCount/$mMaxNumber" + "人在线"
    }

    fun showShareDialog() {
        // Opens only when the share text is non-empty and no ShareDialog is already showing.
        if (!DialogUtils.isShowing(ShareDialog::class.java) && !TextUtils.isEmpty(mShareText)) {
            val dialog = ShareDialog(context, mShareText!!)
            showDialog(dialog)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_share -> {
                // Toggles the controller's show state first, then opens the dialog.
                bottomController.controlWrapper.toggleShowStateInPlaybackState()
                showShareDialog()
            }
            R.id.iv_chat -> {
                bottomController.controlWrapper.toggleShowStateInPlaybackState()
                showChatDialog()
            }
        }
    }


    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            // Hides the bar in these non-playing states; during playback its visibility is left to
            // onVisibilityChanged.
            VideoView.STATE_ERROR, VideoView.STATE_IDLE, VideoView.STATE_PREPARING, VideoView.STATE_PREPARED

                , VideoView.STATE_PLAYBACK_COMPLETED, VideoView.STATE_START_ABORT -> visibility = View.GONE
        }
    }

    /**
     * Sets the click handler for both back buttons, replacing any handler set before.
     */
    fun setOnBackPressedListener(onClickListener: View.OnClickListener) {
        backImage.setOnClickListener(onClickListener)
        backImage2.setOnClickListener(onClickListener)
    }


    override fun setProgress(duration: Int, position: Int) {

    }
}
