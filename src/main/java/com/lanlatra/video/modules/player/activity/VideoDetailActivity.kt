/*
 * Plays a video at the top and hosts the detail fragments below in a NavHostController.
 * attachPresenter wires the player and requests the detail; onVideoDetail stores it and starts
 * play, resuming from the viewing history when there is one. Fragments act through the public
 * methods and listeners. Collect, remove-collect and like store one callback each, then the
 * presenter answers through the matching View method. A one-second ticker reloads comments in
 * 60-second windows as the position crosses them, and each playing segment is timed into the
 * accumulated play time.
 */
package com.lanlatra.video.modules.player.activity

import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.NavHostController
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import app.playtime.addAccumulatedPlayTime
import com.alibaba.android.arouter.facade.annotation.Route
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.VodControlView
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.safeGet
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.bean2.DanmakuBean
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoLike
import com.lanlatra.video.chatroom.DanmakuPresenter
import com.lanlatra.video.chatroom.DanmakuView
import com.lanlatra.video.chatroom.VideoDetailPresenter
import com.lanlatra.video.chatroom.VideoDetailView
import com.lanlatra.video.download.DownloadState
import com.lanlatra.video.download.VideoDownloadManager
import com.lanlatra.video.modules.player.dialog.DanmakuEditDialog
import com.lanlatra.video.modules.player.ext.downloadKey
import com.lanlatra.video.modules.player.utils.shareVideo
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.detail.VideoDetailCallback
import com.lanlatra.video.player.detail.VideoDetailSource

/**
 * 视频详情：上方播放器，下方是详情页导航（详情、选集、下载、反馈、简介）。
 * 追剧、收藏、点赞的请求由这里发出，结果交给调用方的回调。
 * 播放器上方显示当前播放时段的弹幕。
 */
@Route(path = "/player/detail")
@PresenterBinding(VideoDetailPresenter::class, DanmakuPresenter::class)
class VideoDetailActivity : BaseActivity(R.layout.activity_video_detail), VideoDetailSource, VideoDetailView,
    DanmakuView {

    /**
     * Stays null until a successful onVideoDetail; most public actions return early while it is
     * null.
     */
    private var detail: VideoDetail? = null

    override val videoDetail: IVideoDetail?
        get() = detail

    private val presenter: VideoDetailPresenter by lazyPresenter()
    private val danmakuPresenter: DanmakuPresenter by lazyPresenter(1)

    /**
     * Created on first access, which is in attachPresenter.
     */
    private val videoView by lazy { VideoView<AbstractPlayer>(this) }
    private val controller by lazy { StandardVideoController(this) }

    /**
     * setDetailCallback replays an already loaded detail to a callback that registers late.
     */
    private var detailCallback: VideoDetailCallback? = null
    private var playerPosListener: ((Int) -> Unit)? = null
    private var playerStateListener: ((Int) -> Unit)? = null

    /** 当前线路里正在播放的剧集 */
    private var episodeIndex = -1

    /** 弹窗打开期间为 false；有 false 时暂停播放 */
    private val pendingFlags = HashMap<String, Boolean>()
    /**
     * True only when putPendingFlag paused a playing video, so only pauses made there are resumed
     * there.
     */
    private var pausedByFlag = false

    /**
     * One pending callback per action; a second call before the reply replaces the first, so only
     * the later caller is answered.
     */
    private var collectCallback: ((Boolean) -> Unit)? = null
    private var removeCollectCallback: ((Boolean) -> Unit)? = null
    private var topCallback: ((Boolean, Boolean) -> Unit)? = null

    /** 已加载弹幕的时段（每段 DANMAKU_WINDOW_SECONDS 秒） */
    private var danmakuWindow = -1
    /** 这段播放开始的时间，未在播放时为 0 */
    private var playStartedAt = 0L
    /**
     * Runs on the main looper so the ticker can read videoView on the UI thread.
     */
    private val danmakuHandler = Handler(Looper.getMainLooper())
    private val danmakuTicker = object : Runnable {
        override fun run() {
            // Integer division: at position 125000 ms, 125000 / 1000 / 60 gives window 2.
            val window = (videoView.currentPosition / 1000 / DANMAKU_WINDOW_SECONDS).toInt()
            // Loads only once an episode is playing and the window has changed, including when the
            // user seeks back.
            if (episodeIndex >= 0 && window != danmakuWindow) loadDanmakuWindow(window)
            // Reposts itself every second until onDestroy removes it.
            danmakuHandler.postDelayed(this, 1000)
        }
    }

    /**
     * The nav graph is set up first, then the player and its state listener, and only then is the
     * detail requested and the ticker started.
     */
    override fun attachPresenter() {
        // 详情页导航：fragment 放在 nav_host 中，返回键先退回上一页
        val navController = NavHostController(this)
        navController.setLifecycleOwner(this)
        navController.setOnBackPressedDispatcher(onBackPressedDispatcher)
        navController.setViewModelStore(viewModelStore)
        navController.navigatorProvider.addNavigator(FragmentNavigator(this, supportFragmentManager, R.id.nav_host))
        navController.setGraph(R.xml.nav_video_detail)
        // Attaches the controller to nav_host so fragments inside it can find it through
        // Navigation.
        Navigation.setViewNavController(findViewById(R.id.nav_host), navController)
        findViewById<FrameLayout>(R.id.fl_player).addView(videoView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        controller.addControlComponent(VodControlView(this))
        videoView.setVideoController(controller)
        videoView.addOnStateChangeListener(object : VideoView.OnStateChangeListener {
            // Player-level state changes are ignored; only play-state changes are timed and
            // forwarded.
            override fun onPlayerStateChanged(playerState: Int) {
            }

            override fun onPlayStateChanged(playState: Int) {
                countPlayTime(playState)
                playerStateListener?.invoke(playState)
            }
        })
        // A missing video id becomes an empty string; a missing source is passed on as null.
        presenter.loadVideoDetail(intent.getStringExtra(EXTRA_VIDEO_ID).orEmpty(), intent.getStringExtra(EXTRA_VIDEO_FROM))
        danmakuHandler.post(danmakuTicker)
        findViewById<TextView>(R.id.tv_danmaku_input).setOnClickListener { showDanmakuInput() }
    }

    /** 一段播放（进入播放到暂停、结束或停止）的时长累加到播放时长里 */
    private fun countPlayTime(playState: Int) {
        if (playState == VideoView.STATE_PLAYING) {
            // A nonzero start means a segment is already open, so a repeated PLAYING state does
            // not restart the clock.
            if (playStartedAt == 0L) playStartedAt = SystemClock.elapsedRealtime()
        } else if (playStartedAt != 0L && playState in PLAY_ENDED_STATES) {
            addAccumulatedPlayTime(SystemClock.elapsedRealtime() - playStartedAt)
            playStartedAt = 0L
        }
    }

    /** 发弹幕：发在当前播放位置（秒）与当前剧集上，videoId 传影片 id */
    private fun showDanmakuInput() {
        val detail = detail ?: return
        if (episodeIndex < 0) return
        // Without an episode nothing happens; a logged-out user is sent to login instead of the
        // dialog.
        if (!User.isLogin()) return startLogin()
        // Position and episode are passed as a lambda, so they are read whenever the dialog calls
        // it rather than when it opens.
        DanmakuEditDialog(this, { arrayOf((videoView.currentPosition / 1000).toInt(), episodeIndex) }, detail.vodId).show()
    }

    override fun onVideoDetail(success: Boolean, detail: VideoDetail?) {
        // On failure the earlier detail, if any, is kept.
        if (!success || detail == null) {
            showToast("视频加载失败")
            return
        }
        this.detail = detail
        detailCallback?.onDetailLoaded(detail)
        // 有观看记录时从记录的线路、剧集与位置（秒）接着播
        val history = detail.videoHistory
        if (history != null) {
            // The history position is in seconds, so a value of 90 starts play at 90000 ms.
            play(history.playLine, history.serial, history.duration * 1000)
        } else {
            // With no history, play starts at episode 0 of the detail's current line, from the
            // beginning.
            play(detail.currentLine, 0)
        }
    }

    override fun setDetailCallback(callback: VideoDetailCallback?) {
        detailCallback = callback
        detail?.let { callback?.onDetailLoaded(it) }
    }

    /**
     * 从 position 毫秒起播放第 lineIndex 条线路的第 index 集；已下载完成的剧集播放本地文件。
     */
    fun play(lineIndex: Int, index: Int, position: Long = 0) {
        val detail = detail ?: return
        // An out-of-range line or episode returns here with nothing changed.
        val episode = detail.lines.safeGet(lineIndex)?.episodes.safeGet(index) ?: return
        // Saves progress for the outgoing episode before episodeIndex and currentLine move to the
        // new one.
        savePlayRecord()
        detail.currentLine = lineIndex
        episodeIndex = index
        val task = VideoDownloadManager.getInstance().getTask(episode.downloadKey())
        // A completed download plays from its local file URI; anything else streams episode.url.
        val url = if (task?.state == DownloadState.Completed) Uri.fromFile(task.downloadUri.file).toString() else episode.url
        // The old source is released before the start position and URL are set and play starts.
        videoView.release()
        videoView.skipPositionWhenPlay(position)
        videoView.setUrl(url)
        videoView.start()
        // Always resets to window 0; when resuming at 90 s, the next tick sees window 1 and loads
        // it.
        loadDanmakuWindow(0)
        playerPosListener?.invoke(index)
    }

    /** 保存播放记录（登录后才有记录），位置以秒计 */
    private fun savePlayRecord() {
        val detail = detail ?: return
        if (episodeIndex < 0 || !User.isLogin()) return
        // Position is sent in whole seconds, truncated from milliseconds.
        presenter.recordProgress(detail.currentLine, episodeIndex, (videoView.currentPosition / 1000).toInt(), detail.vodId.toLong())
    }

    fun setPlayerPosListener(listener: ((Int) -> Unit)?) {
        playerPosListener = listener
    }

    fun setPlayerStateListener(listener: ((Int) -> Unit)?) {
        playerStateListener = listener
    }

    fun onControlsVisibilityChanged(visible: Boolean) {
        if (visible) controller.show() else controller.hide()
    }

    /** 收藏当前影片，记下线路、剧集与播放位置 */
    fun collectVideo(callback: (Boolean) -> Unit) {
        val detail = detail ?: return
        collectCallback = callback
        // episodeIndex is raised to 0 when nothing has played yet, and the position is in seconds.
        presenter.setLike(detail.vodId, detail.currentLine, episodeIndex.coerceAtLeast(0), videoView.currentPosition / 1000, true)
    }

    override fun onVideoLikeResult(success: Boolean, videoLike: VideoLike?) {
        if (success) detail?.setVideoLike(videoLike)
        // Reports true only when the request succeeded and a like object came back.
        collectCallback?.invoke(success && videoLike != null)
    }

    /** 取消收藏 */
    fun removeCollect(callback: (Boolean) -> Unit) {
        // With no current like, the callback gets false at once and no request is sent.
        val like = detail?.videoLike ?: return callback(false)
        removeCollectCallback = callback
        presenter.deleteVideoLike(like.id.toString())
    }

    override fun onVideoLikeDeleted(success: Boolean) {
        if (success) detail?.setVideoLike(null)
        // The stored like is cleared only on success.
        removeCollectCallback?.invoke(success)
    }

    /** 点赞（active 为 true）或取消点赞 */
    fun setVideoTop(callback: (Boolean, Boolean) -> Unit, active: Boolean) {
        val detail = detail ?: return
        topCallback = callback
        presenter.setVideoTop(detail.vodId, active)
    }

    override fun onVideoTopResult(success: Boolean, isTop: Boolean) {
        topCallback?.invoke(success, isTop)
    }

    fun onShare() {
        detail?.let { shareVideo(it) }
    }

    fun putPendingFlag(key: String, value: Boolean) {
        pendingFlags[key] = value
        // Any false flag pauses a playing video. Setting "dialog" to false pauses, and setting it
        // back to true resumes. A video the user paused is not resumed, because pausedByFlag stays
        // false.
        if (pendingFlags.containsValue(false)) {
            if (videoView.isPlaying) {
                videoView.pause()
                pausedByFlag = true
            }
        } else if (pausedByFlag) {
            pausedByFlag = false
            videoView.resume()
        }
    }

    /** 加载当前剧集第 window 段的弹幕；上一段还没回来的请求随之取消 */
    fun loadDanmakuWindow(window: Int) {
        val detail = detail ?: return
        // Set before the request so the ticker does not ask for the same window again while the
        // reply is pending.
        danmakuWindow = window
        danmakuPresenter.loadDanmakus(episodeIndex, detail.vodId, window, DANMAKU_WINDOW_SECONDS)
    }

    override fun onDanmakusLoaded(list: List<DanmakuBean>, setNumberIndex: Int, videoId: Int, page: Int, seconds: Int) {
        // Each loaded window replaces the comments on screen rather than adding to them.
        findViewById<LinearLayout>(R.id.ll_danmaku).removeAllViews()
        list.forEach { addDanmakuBean(it) }
    }

    override fun onSendResult(success: Boolean, danmakuBean: DanmakuBean?) {
    }

    /** 在播放器上显示一条弹幕 */
    fun addDanmakuBean(bean: DanmakuBean) {
        val color = try {
            // A color string that cannot be parsed throws here and falls back to white.
            Color.parseColor(bean.color)
        } catch (e: RuntimeException) {
            Color.WHITE
        }
        findViewById<LinearLayout>(R.id.ll_danmaku).addView(TextView(this).apply {
            text = bean.content
            setTextColor(color)
        })
    }

    override fun onPause() {
        super.onPause()
        // Progress is saved before the pause.
        savePlayRecord()
        videoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticker so it no longer posts or reads the player after release.
        danmakuHandler.removeCallbacks(danmakuTicker)
        videoView.release()
        detail?.destroy()
    }

    companion object {
        /**
         * Matches the "video_id" extra set by VideoClickUtil.
         */
        const val EXTRA_VIDEO_ID = "video_id"
        const val EXTRA_VIDEO_FROM = "video_from"
        const val EXTRA_TAB_INDEX = "video_detail_tab_index"

        /** 每次加载多少秒的弹幕 */
        const val DANMAKU_WINDOW_SECONDS = 60

        /** 结束一段播放的状态 */
        private val PLAY_ENDED_STATES = setOf(VideoView.STATE_PAUSED, VideoView.STATE_PLAYBACK_COMPLETED,
            VideoView.STATE_IDLE, VideoView.STATE_ERROR)
    }
}
