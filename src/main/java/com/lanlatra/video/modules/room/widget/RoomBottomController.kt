/*
 * Bottom control bar for a shared-room video player, built on VodControlView. Its buttons forward
 * play, episode-list, next and sync actions to the hosting PlayerRoomDetailActivity. Player state
 * is mirrored onto two bars: a separate full-screen bar and the inherited portrait bar. Before
 * playback starts, each episode URL is resolved to a completed download, a local m3u8 proxy URL or
 * a resolved remote URL. Three pieces of state connect the methods: currentUrl decides whether
 * playUrl restarts or merely resumes, the playerPos setter fans out position changes, and
 * playCount with isNeedScore gates a points confirmation dialog.
 */
package com.lanlatra.video.modules.room.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.dueeeke.videocontroller.component.VodControlView
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.PlayerUtils
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.dialog.DialogUtils
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.StatusBarUtil
import com.lanlatra.basic.util.safeGet
import com.lanlatra.basic.util.showToast
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.bean2.LastLookVideo
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.download.DownloadState
import com.lanlatra.video.download.NormalVideoDownloadUri
import com.lanlatra.video.download.VideoDownloadManager
import com.lanlatra.video.modules.player.ext.downloadKey
import com.lanlatra.video.modules.player.ext.episodeName
import com.lanlatra.video.modules.player.ext.videoDetailLayoutType
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules.room.dialog.AnthologyDialog
import com.lanlatra.video.modules_player.R
import media.cache.proxy.server.M3u8ProxyServer

/**
 * Built only in code from a VideoView and a detail supplier, so the XML view constructors are
 * absent. The detail lambda is re-invoked on each use, so a replaced detail is seen at once.
 */
@SuppressLint("ViewConstructor")
class RoomBottomController(val videoView: VideoView<*>, val detail: () -> IVideoDetail) :
        VodControlView(videoView.context) {

    /**
     * Incremented by countPlay. Because that check runs before the increment, the calls see the
     * values 0, 1 and then 2, so the third call is the first to pass playCount > 1.
     */
    private var playCount = 0
    /**
     * Set by showDialog and cleared only by the dismiss listener; isLookVisibility reports it.
     */
    private var dialogShowing = false
    /**
     * When true, playUrl pauses and asks for points. Only the positive button of that dialog
     * clears it.
     */
    var isNeedScore = false

    /**
     * A single listener instance is reused for every dialog opened through showDialog.
     */
    private var dismissListener: DialogInterface.OnDismissListener = DialogInterface.OnDismissListener { dialogInterface ->
        onDialogDismiss(dialogInterface)
    }
    /**
     * The views with the _hor ids make up the full-screen bar bottomContainer. The inherited
     * mBottomContainer and mBottomProgress serve portrait mode.
     */
    private val curTime: TextView = findViewById(R.id.curr_time_hor)
    private val totalTime: TextView = findViewById(R.id.total_time_hor)
    private val bottomContainer: ViewGroup = findViewById(R.id.bottom_container_hor)
    private val anthologyView: TextView = findViewById(R.id.tv_anthology)
    private val nextView: ImageView = findViewById(R.id.iv_next)
    private val playView: ImageView = findViewById(R.id.iv_play_hor)

    /**
     * This is the full-screen seek bar. The inherited mVideoProgress is assumed to be a
     * VideoRoomSeekBar as well, since setRoomMaster casts it.
     */
    private val seekBar: VideoRoomSeekBar = findViewById(R.id.seekBar_hor)
    private val syncProgressView: ImageView = findViewById(R.id.iv_sync_progress)
    private val syncProgressHorView: ImageView = findViewById(R.id.iv_sync_progress_hor)

    // Points needed to keep watching, taken from the score config entry of type 10
    private val scorePoints = ConfigBean.getInstance().scoreList.firstOrNull() { it.type == 10 }?.score ?: 0
    var mLastLookVideo: LastLookVideo? = null
    /**
     * Holds the videoId as of the last accepted position change, so the same index in a different
     * video still counts as a change.
     */
    private var lastDetailId: Int? = null
    val controlWrapper: ControlWrapper
        get() = mControlWrapper
    /**
     * True whenever the room activity is not resumed. It is used to pause playback that reaches
     * PREPARED or PLAYING while in the background.
     */
    private val mPause: Boolean
        get() = !roomActivity().isResumed

    /**
     * Registers this controller for clicks and seeks; onClick then dispatches on the view id.
     */
    init {
        playView.setOnClickListener(this)
        seekBar.setOnSeekBarChangeListener(this)
        anthologyView.setOnClickListener(this)
        nextView.setOnClickListener(this)
        syncProgressView.setOnClickListener(this)
        syncProgressHorView.setOnClickListener(this)
    }

    /**
     * A value of -1 means no episode has been selected yet, and listener notification skips
     * negative positions.
     */
    private var playerPosition = -1


    /**
     * The last URL handed to videoView. Equal URLs resume instead of reloading, and resetPlayState
     * clears it to force a reload.
     */
    var currentUrl :String? = null
    private val positionListeners = ArrayList<(pos: Int) -> Unit>()

    var mPlayerVideoRoomTitleControllerView: TitleVideoControllerView? = null

    override fun getLayoutId(): Int = R.layout.layout_player_room_bottom_video_controller

    /**
     * Looked up from the context on every call, so this controller expects to live inside a
     * PlayerRoomDetailActivity.
     */
    private fun roomActivity(): PlayerRoomDetailActivity {
        return ActivityUtils.getActivityByContext(context, PlayerRoomDetailActivity::class.java)
    }

    /**
     * The dismiss listener clears dialogShowing and starts the fade-out through mControlWrapper.
     * isLookVisibility reports that flag.
     */
    private fun showDialog(dialog: Dialog) {
        // The listener is attached before showing, so even an immediate dismissal resets
        // dialogShowing and fades the controls.
        dialog.setOnDismissListener(dismissListener)
        DialogUtils.show(dialog)
        dialogShowing = true
    }

    override fun isLookVisibility(): Boolean {
        return dialogShowing
    }

    /**
     * The episode list and next button work only for the room master. Other viewers get a toast
     * for the list, while next does nothing. Sync is open to everyone.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_play_hor -> mControlWrapper.togglePlay()
            R.id.tv_anthology -> {
                if (roomActivity().isRoomMaster()) {
                    // Prevents stacking a second episode dialog over one that is already open.
                    if (!DialogUtils.isShowing(AnthologyDialog::class.java)) {
                        showDialog(AnthologyDialog(this))
                    }
                }else {
                    context.showToast(R.string.player_room_anthology)
                }
            }
            R.id.iv_sync_progress, R.id.iv_sync_progress_hor -> {
                roomActivity().syncProgress()
            }
            R.id.iv_next -> {
                if (roomActivity().isRoomMaster()) {
                    playNext()
                }
            }
        }
    }


    override fun onPlayStateChanged(playState: Int) {
        // Pausing before super handles a PLAYING state that arrives while the activity is in the
        // background.
        if (playState == VideoView.STATE_PLAYING && mPause) {
            videoView.pause()
        }
        super.onPlayStateChanged(playState)
        // In full screen the thin bottom progress bar is always hidden, whatever state follows.
        val isFullScreen = videoView.isFullScreen
        if (isFullScreen) {
            mBottomProgress.setVisibility(View.GONE)
        }
        when (playState) {
            VideoView.STATE_PREPARED -> if (mPause) {
                videoView.pause()
            }
            VideoView.STATE_PLAYING -> {
                if (!mPause) {
                    Log.d("RoomPlayer", "正在播放中...")

                    // A non-master asks the master for sync each time playback starts in the
                    // foreground.
                    if (!roomActivity().isRoomMaster()) {
                        roomActivity().requestMasterSync()
                    }
                    val videoDetail = detail()

                    // Last-watched info is recorded only when episodes are shown.
                    if (!videoDetail.isHideEpisodes) {

                        if (mLastLookVideo == null) {
                            mLastLookVideo = LastLookVideo()
                        }

                        val episodePos = playerPos
                        // episodePos is still -1 if no position has been set yet.
                        mLastLookVideo!!.setEpisodePos(episodePos)

                        val line = videoDetail.lines.safeGet(0)

                        val episode = line?.episodes.safeGet(episodePos)

                        val detail = videoDetail.detail
                        // With layout type 0 or no matching episode, the name is generated from
                        // the 1-based index: position 2 gives episodeName(3), and an unset -1
                        // gives episodeName(0). Otherwise the episode title is used.
                        if (detail.videoDetailLayoutType == 0 || episode == null) {
                            mLastLookVideo!!.setEpisodeName(episodeName(episodePos + 1))
                        } else {
                            mLastLookVideo!!.setEpisodeName(episode.title)
                        }

                        mLastLookVideo!!.setVideoName(videoDetail.videoName)
                        mLastLookVideo!!.setVideoId(videoDetail.videoId.toString())
                    }

                }
                playView.setSelected(true)
                // With controls showing, full screen uses bottomContainer and portrait uses
                // mBottomContainer. With controls hidden, only the thin progress bar appears, and
                // only in portrait.
                if (mIsShowBottomProgress) {
                    if (mControlWrapper.isShowing) {
                        mBottomProgress.setVisibility(View.GONE)
                        if (isFullScreen) {
                            bottomContainer.setVisibility(View.VISIBLE)
                            mBottomContainer.setVisibility(View.GONE)
                        } else {
                            mBottomContainer.setVisibility(View.VISIBLE)
                            bottomContainer.setVisibility(View.GONE)
                        }
                    } else {
                        bottomContainer.setVisibility(View.GONE)
                        if (!isFullScreen) {
                            mBottomProgress.setVisibility(View.VISIBLE)
                        }
                    }
                } else {
                    bottomContainer.setVisibility(View.GONE)
                }
            }
            VideoView.STATE_PAUSED -> {
                Log.d("RoomPlayer", "正在暂停中...")
                playView.setSelected(false)
            }
            VideoView.STATE_BUFFERING, VideoView.STATE_BUFFERED -> {
                // While buffering, the play icon follows the actual playing flag.
                playView.setSelected(mControlWrapper.isPlaying)
            }
            VideoView.STATE_IDLE, VideoView.STATE_PLAYBACK_COMPLETED -> {
                // Idle or completed playback clears both primary and buffered progress.
                seekBar.setProgress(0)
                seekBar.setSecondaryProgress(0)
            }
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
        super.onPlayerStateChanged(playerState)
        // While the controls are locked, a fullscreen switch leaves every bar untouched.
        if (mControlWrapper?.isLocked == true) {
            return
        }
        val isShowing = mControlWrapper?.isShowing == true
        if (playerState == VideoView.PLAYER_FULL_SCREEN) {
            if (isShowing) {
                bottomContainer.visibility = View.VISIBLE
            }
            // On cutout screens, the status bar height is padded left and right so the landscape
            // controls clear the notch.
            if (mControlWrapper.hasCutout()) {
                val size = StatusBarUtil.getStatusBarHeight(context)
                bottomContainer.setPadding(size, 0, size, 0)
            } else {
                bottomContainer.setPadding(0, 0, 0, 0)
            }
            mBottomContainer.visibility = View.GONE
            mBottomProgress.visibility = View.GONE
        } else {
            bottomContainer.visibility = View.GONE
            if (isShowing) {
                mBottomContainer.visibility = View.VISIBLE
            }
            bottomContainer.setPadding(0, 0, 0, 0)
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        val portrait = !videoView.isFullScreen
        // Portrait toggles mBottomContainer, full screen toggles bottomContainer.
        val bottomView = if (portrait) mBottomContainer else bottomContainer
        if (isVisible) {
            if (bottomView.visibility != View.VISIBLE) {
                bottomView.visibility = View.VISIBLE
                if (anim != null) {
                    bottomView.startAnimation(anim)
                }
            }
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(View.GONE)
            }
        } else {
            bottomView.visibility = View.GONE
            if (anim != null) {
                bottomView.startAnimation(anim)
            }
            // The thin progress bar returns only in portrait, fading in over 300 ms.
            if (mIsShowBottomProgress && portrait) {
                mBottomProgress.visibility = View.VISIBLE
                val alphaAnim = AlphaAnimation(0f, 1f)
                alphaAnim.duration = 300
                mBottomProgress.startAnimation(alphaAnim)
            }
        }
    }

    override fun setProgress(duration: Int, position: Int) {
        super.setProgress(duration, position)
        // Skipped while the user drags, so playback updates do not pull the thumb from under the
        // finger.
        if (mIsDragging) {
            return
        }

        seekBar.apply {
            if (duration > 0) {
                isEnabled = true
                // Scales the position to the bar's max. For example, position 50000 of duration
                // 200000 with max 1000 gives 250. A zero duration disables the bar instead.
                progress = (position * 1.0 / duration * max).toInt()
            } else {
                isEnabled = false
            }
            val percent = mControlWrapper.bufferedPercentage
            // Below 95, the buffered percent is multiplied by 10, so 40 gives 400. At 95 or more,
            // the bar snaps to max.
            if (percent >= 95) {
                secondaryProgress = max
            } else {
                secondaryProgress = percent * 10
            }
        }

        totalTime.text = PlayerUtils.stringForTime(duration)
        curTime.text = PlayerUtils.stringForTime(position)
    }


    /**
     * countPlay runs first so that isNeedScore is already updated when playUrl checks it. The
     * episode comes from the first line, and a missing index yields a null URL, which idles the
     * player.
     */
    fun playEpisodeAt(
        pos: Int,
        forceReplay: Boolean = false,
        seekToStart: Boolean? = null,
    ) {
        countPlay()
        val line = detail().lines.safeGet(0)

        val episode = line?.episodes?.safeGet(pos)
        playUrl(
            episode?.url,
            episode,
            null,
            seekToStart = seekToStart,
        )
    }

    private fun playUrl(
        url: String?,
        episode: VideoEpisode?,
        headers: Map<String, String>?,
        seekToStart: Boolean?
    ) {
        val videoView = videoView
        val downloadedUrl = if (url != null && url.startsWith("file://")) {
            url.toProxyUrl()
        } else {
            getDownloadedUrl(episode)?.takeUnless { it.isBlank() } ?: url.resolveDownloadUrl()
        }

        anthologyView.setVisibility(View.VISIBLE)

        // With nothing playable, the player is released, currentUrl is cleared and the controller
        // shows the idle state.
        if (downloadedUrl == null || downloadedUrl.isBlank()) {
            videoView.release()
            currentUrl = null
            videoView.videoController.setPlayState(VideoView.STATE_IDLE)
        } else {
            // A new URL replaces the source, tags the view with playerPos and starts playback. The
            // same URL only resumes or replays, and only when the activity is resumed.
            if (currentUrl != downloadedUrl) {
                currentUrl = downloadedUrl
                videoView.release()
                videoView.setUrl(downloadedUrl, headers)
                videoView.setTag(playerPos)
                videoView.start()
            }else {
                if (ActivityUtils.getActivityByContext(context, BaseActivity::class.java).isResumed) {
                    seekToStart?.let {
                        // A non-null seekToStart replays with that flag. A null value just resumes
                        // through mControlWrapper.
                        videoView.replay(it)
                    } ?: mControlWrapper.start()
                }
            }
            // Payment gating pauses playback and asks for points. The negative button leaves
            // playback paused and isNeedScore still set, so the next playUrl asks again.
            if (isNeedScore) {
                videoView.pause()
                showConfirmDialog(playerPos) {
                    isNeedScore = false
                    videoView.resume()
                }
            }
        }

        // Hiding episodes also hides the full-screen button and the episode list.
        if (detail().isHideEpisodes) {
            mFullScreen.visibility = View.GONE
            anthologyView.visibility = View.GONE
        } else {
            mFullScreen.visibility = View.VISIBLE

            anthologyView.visibility = View.VISIBLE
        }
    }

    /**
     * Returns a URL only for a task that is Completed and whose file still exists; every other
     * case returns null.
     */
    private fun getDownloadedUrl(episode: VideoEpisode?): String? {
        val task = episode?.let {
            VideoDownloadManager.getInstance().getTask(episode.downloadKey())
        } ?: return null
        if (task.state is DownloadState.Completed) {
            val file = task.downloadUri.file
            if (file.exists()) {
                return "file://${file.absolutePath}".toProxyUrl()
            }
        }
        return null
    }

    /**
     * Local m3u8 playlists are served through the proxy server, while other URLs pass through
     * unchanged.
     */
    private fun String.toProxyUrl(): String?{
        if (this.endsWith(".m3u8")) {
            return M3u8ProxyServer.getInstance().getProxyUrl(this)
        }
        return this
    }

    /**
     * A null URL stays null. Lines with a standard code go through
     * NormalVideoDownloadUri.resolveUrl, and the listed codes keep the raw URL.
     */
    private fun String?.resolveDownloadUrl(): String? {
        val videoUrl = this ?: return null
        return if (isStandardLine()) {
            NormalVideoDownloadUri.resolveUrl(videoUrl)
        } else videoUrl
    }

    /**
     * A missing first line or a null code counts as standard, because null is not in the array.
     */
    private fun isStandardLine(): Boolean {
        val line = detail().lines.safeGet(0)
        val tag = line?.code
        return tag !in arrayOf("kbm3u8", "dbm3u8", "bdxm3u8")
    }

    // Scoring becomes required from the third counted play on
    fun countPlay() {
        // With scorePoints at 0 this assigns false, so no dialog is ever required.
        if (playCount > 1) {
            isNeedScore = scorePoints > 0
        }
        playCount++
    }

    /** 换集前清掉当前地址，下次播放重新加载 */
    fun resetPlayState() {
        currentUrl = null
    }

    /** 配置打开广告时，换集前先放片头广告 */
    fun isAdEnabled(): Boolean = ConfigBean.getInstance().isAdVisible

    /**
     * 第 index 集前的片头广告，放完（或没有广告可放）后回调 onDone。
     * 广告 SDK 没有填充时直接回调。
     */
    fun showAd(index: Int, onDone: () -> Unit) {
        // Calls onDone immediately and synchronously, whatever the index.
        onDone()
    }

    fun playNext(): Boolean {
        return roomActivity().playNext()
    }

    fun replayCurrent(seekToStart : Boolean) {
        // Reuses the current playerPos. If its URL is unchanged, a non-null seekToStart goes to
        // videoView.replay.
        playEpisodeAt(playerPos, forceReplay = true, seekToStart = seekToStart)
    }

    private fun onDialogDismiss(dialogInterface: DialogInterface?) {
        dialogShowing = false
        mControlWrapper.startFadeOut()
    }

    fun addPositionListener(listener: (pos: Int) -> Unit) {
        addPositionListenerAndNotify(listener)
    }

    /**
     * Listeners are compared by equality and added at most once. The new listener is notified at
     * once only when the position is 0 or more and notify is true.
     */
    fun addPositionListenerAndNotify(listener: (pos: Int) -> Unit, notify: Boolean = true) {
        if (!positionListeners.contains(listener)) {
            positionListeners.add(listener)
        }
        playerPos.takeIf { it >=0 && notify }?.let { listener(it) }
    }

    var playerPos: Int
        get() = playerPosition
        set(pos) {
        // Treated as a change when either the index or the videoId differs. Otherwise only the
        // listeners are re-notified, while progress saving, the next button and the activity
        // callback are skipped.
        if (this.playerPos != pos || lastDetailId != detail().videoId) {
            // Saves the outgoing episode's playback position before the index moves.
            mLastLookVideo?.setPlayProgress(videoView.currentPosition)
            playerPosition = pos
            lastDetailId = detail().videoId
        } else {
            // Iterating over an array copy lets a listener add listeners without breaking the
            // loop.
            positionListeners.toTypedArray().onEach { it(pos) }
            return
        }

        val line = detail().lines.safeGet(0)

        // Next is hidden at or beyond the last index; with maxEpisodeIndex 9, position 9 hides it
        // and position 8 shows it. Without a line the bound is -1, so any valid position hides it.
        if (pos >= line?.maxEpisodeIndex ?: -1) {
            nextView.setVisibility(View.GONE)
        }else {
            nextView.setVisibility(View.VISIBLE)
        }


        roomActivity().onPlayerPositionChanged(pos)

        positionListeners.toTypedArray().onEach { it(pos) }
    }


    /**
     * Only the master gets visible thumbs, on both the full-screen and portrait bars.
     */
    fun setRoomMaster(isMaster: Boolean) {
        if (isMaster) {
            seekBar.showThumb()
            (mVideoProgress as VideoRoomSeekBar).showThumb()
        }else {
            seekBar.hideThumb()
            (mVideoProgress as VideoRoomSeekBar).hideThumb()
        }
    }

    /**
     * The dialog cannot be cancelled. The title shows scorePoints and the 1-based episode number.
     * The positive button runs onConfirm before dismissing, and the negative button only
     * dismisses.
     */
    fun showConfirmDialog(pos: Int, onConfirm: () -> Unit) {
        CommonDialog(context).apply {
            setTitle("是否使用${scorePoints}积分继续观看第${pos + 1}集视频")
            setPositiveText("是")
            setNegativeText("否")
            setCancelable(false)
            setOnPositiveClickListener {
                onConfirm()
                dismiss()
            }
            setOnNegativeClickListener {
                dismiss()
            }
            show()
        }
    }
}
