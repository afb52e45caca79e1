/*
 * Fans one download-manager callback out to per-row holders. bind reuses the holder stored in the
 * row's tag or creates one, and records which episode key that holder now shows. It registers this
 * binder with the manager on the first bind and pushes the current task to the holder at once.
 * Later task changes reach only holders whose recorded key matches.
 */
package com.lanlatra.video.modules.player.ext

import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.video.download.DownloadManager
import com.lanlatra.video.download.Task
import com.lanlatra.video.download.VideoDownloadManager
import com.lanlatra.video.modules_player.R
import java.util.WeakHashMap

/**
 * 把剧集的下载状态绑到列表行：每行一个 Holder（存在行的 tag_download_task_map_holder tag 上），
 * 绑定时先报告当前任务，之后该集的任务变化都转给这一行的 Holder。
 */
class DownloadStatusBinder(private val createHolder: () -> Holder) : DownloadManager.Callback {

    /**
     * 一行的下载状态接收者；bindTag 收到行的 BaseViewHolder
     */
    interface Holder : DownloadManager.Callback {
        fun bindTag(tag: Any)
    }

    /** Holder → 它当前显示的剧集 key */
    private val keys = WeakHashMap<Holder, String>()
    private var registered = false

    fun bind(episode: VideoEpisode, viewHolder: BaseViewHolder) {
        val itemView = viewHolder.itemView
        val holder = itemView.getTag(R.id.tag_download_task_map_holder) as? Holder
            ?: createHolder().also {
                it.bindTag(viewHolder)
                itemView.setTag(R.id.tag_download_task_map_holder, it)
            }
        val key = episode.downloadKey()
        keys[holder] = key
        val manager = VideoDownloadManager.getInstance()
        if (!registered) {
            manager.addCallback(this)
            registered = true
        }
        // The task may be null when the episode has no download yet. The holder still receives
        // that null here, whereas onTaskChanged ignores null events.
        holder.onTaskChanged(manager.getTask(key))
    }

    override fun onTaskChanged(task: Task?) {
        if (task == null) {
            return
        }
        keys.filterValues { it == task.key }.keys.forEach { it.onTaskChanged(task) }
    }
}
