/*
 * Keeps one mixed list: the episodes of the detail's current line, followed by one entry per play
 * line. update rebuilds the list whenever either part changes. Positions below episodes.size are
 * episodes, so an episode's index equals its adapter position, and a line's index is the position
 * minus that size.
 */
package com.lanlatra.video.ui.player.adapter

import android.os.Parcelable
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.safeGet
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.bean2.VideoLine
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules_player.R

/**
 * 选集：当前线路的剧集，后面是每条线路的入口。点剧集在详情页播放，点线路打开该线路的选集页。
 */
class VideoSetAdapter(
    private val detail: () -> VideoDetail,
    private val onLineClick: (line: Parcelable, download: Boolean) -> Unit
) : BaseRecyclerViewAdapter<Any>() {

    /** 正在播放的剧集下标 */
    var selectedIndex = -1
        private set
    private var episodes: List<VideoEpisode> = emptyList()
    private var playLines: List<VideoLine> = emptyList()

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        // Rebinds every row, because the position of the previously selected row is not kept.
        notifyDataSetChanged()
    }

    fun setPlayLines(lines: List<VideoLine>) {
        playLines = lines
        update()
    }

    fun setVideoLines(lines: List<VideoLine>?) {
        // Reads currentLine at call time; a null result from safeGet leaves the episode part
        // empty.
        episodes = lines.safeGet(detail().currentLine)?.episodes.orEmpty()
        update()
    }

    fun release() {
        episodes = emptyList()
        playLines = emptyList()
        clear()
    }

    private fun update() {
        setItems(episodes + playLines)
    }

    override fun getItemLayoutId(position: Int): Int =
        if (getItem(position) is VideoEpisode) R.layout.item_video_set else R.layout.item_video_set_line

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: Any) {
        if (item is VideoEpisode) {
            holder.setText(R.id.tv_set, item.title)
            holder.itemView.isSelected = position == selectedIndex
            holder.setOnClickListener {
                // Plays the episode at this position on the current line, in the hosting
                // VideoDetailActivity.
                ActivityUtils.getActivityByContext<VideoDetailActivity>(it.context)
                    .play(detail().currentLine, position)
            }
        } else if (item is VideoLine) {
            val lineIndex = position - episodes.size
            // Prefers the server name at the same index in detail().playServers and falls back to
            // the line's own name.
            holder.setText(R.id.tv_line, detail().playServers.safeGet(lineIndex) ?: item.name)
            holder.itemView.isSelected = lineIndex == detail().currentLine
            // Always passes false for download.
            holder.setOnClickListener { onLineClick(item, false) }
        }
    }
}
