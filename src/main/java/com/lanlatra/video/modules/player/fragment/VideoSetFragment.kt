/*
 * Lists the episodes of one line in play or download mode, chosen by the is_download argument. The
 * line comes from the video_set argument, or else from the host activity's current line, and is
 * resolved once. In download mode each row shows its task's state. The fragment listens to the
 * download manager from view creation until onDestroy and redraws the list on every task change.
 */
package com.lanlatra.video.modules.player.fragment

import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.util.safeGet
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.bean2.VideoLine
import com.lanlatra.video.download.DownloadManager
import com.lanlatra.video.download.DownloadState
import com.lanlatra.video.download.Task
import com.lanlatra.video.download.VideoDownloadManager
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules.player.ext.createDownloadTask
import com.lanlatra.video.modules.player.ext.downloadKey
import com.lanlatra.video.modules.player.ext.startDownload
import com.lanlatra.video.modules_player.R
import app.view.bind.ext.bindView

/**
 * 一条线路的全部剧集。选集时点击播放并返回；下载时（is_download）点击下载，每集显示下载状态。
 * 没有传入线路时用当前线路。
 */
class VideoSetFragment : BaseFragment(R.layout.fragment_video_set), DownloadManager.Callback {

    private val tvTitle: TextView by bindView(R.id.tv_title)
    private val rvEpisodes: RecyclerView by bindView(R.id.rv_episodes)

    /**
     * Read from the arguments on every access; when there are no arguments the fragment is in play
     * mode.
     */
    private val isDownload get() = arguments?.getBoolean("is_download") ?: false

    /**
     * If neither source yields a line, the list stays empty and onEpisodeClick returns early.
     */
    private val line: VideoLine? by lazy {
        arguments?.getParcelable<VideoLine>("video_set")
            ?: (hostActivity as VideoDetailActivity).videoDetail?.detail?.let { it.lines.safeGet(it.currentLine) }
    }

    private val adapter = object : BaseRecyclerViewAdapter<VideoEpisode>() {
        override fun getItemLayoutId(position: Int): Int = R.layout.item_video_episode

        override fun onBindItem(holder: BaseViewHolder, position: Int, item: VideoEpisode) {
            holder.setText(R.id.tv_name, item.title)
            // In play mode the state text is set to null, which clears any text left on a recycled
            // row.
            holder.setText(R.id.tv_state, if (isDownload) stateText(VideoDownloadManager.getInstance().getTask(item.downloadKey())) else null)
            holder.setOnClickListener { onEpisodeClick(position, item) }
        }
    }

    override fun onRootViewCreated() {
        val name = arguments?.getString("video_name") ?: (hostActivity as VideoDetailActivity).videoDetail?.detail?.vodName
        tvTitle.text = if (isDownload) "下载 · $name" else "$name · ${line?.name ?: ""}"
        rvEpisodes.adapter = adapter
        adapter.setItems(line?.episodes)
        VideoDownloadManager.getInstance().addCallback(this)
    }

    private fun onEpisodeClick(position: Int, episode: VideoEpisode) {
        val line = line ?: return
        val activity = hostActivity as VideoDetailActivity
        if (isDownload) {
            // Tapping an episode that already has a task does nothing, so a download is never
            // restarted or duplicated.
            if (VideoDownloadManager.getInstance().getTask(episode.downloadKey()) == null) {
                val detail = activity.videoDetail?.detail
                episode.createDownloadTask(detail?.vodName, detail?.vodPic, line.index).startDownload()
            }
        } else {
            // line.index tells the activity which line to play, and position is the episode's
            // index within that line.
            activity.play(line.index, position)
            Navigation.findNavController(requireRootView()).navigateUp()
        }
    }

    /**
     * Any state not listed counts as in progress, and progress is shown as an integer percent: 512
     * of 2048 bytes gives 25%. A total of 0 shows no number and avoids dividing by zero.
     */
    private fun stateText(task: Task?): String = when (val state = task?.state) {
        null -> "下载"
        DownloadState.Completed -> "已下载"
        is DownloadState.Failed -> "下载失败"
        DownloadState.Waiting -> "等待下载"
        else -> if (task.totalBytes > 0) "下载中 ${task.downloadedBytes * 100 / task.totalBytes}%" else "下载中"
    }

    override fun onTaskChanged(task: Task?) {
        // Any task change, even for another video, rebinds every row, and onBindItem reads each
        // row's state from the manager again.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        VideoDownloadManager.getInstance().removeCallback(this)
    }
}
