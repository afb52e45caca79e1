/*
 * Maps an episode to a download task keyed by the MD5 of its url, and starts tasks through the
 * shared download manager.
 */
package com.lanlatra.video.modules.player.ext

import com.lanlatra.basic.util.getMd5
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.video.download.NormalVideoDownloadUri
import com.lanlatra.video.download.Task
import com.lanlatra.video.download.VideoDownloadManager
import java.io.File

/**
 * 剧集的下载 key：地址的 MD5，同一地址的剧集共用一个下载任务
 */
fun VideoEpisode.downloadKey(): String = getMd5(url ?: "")

/**
 * 为这一集建下载任务；已有同 key 的任务时返回那个任务
 */
fun VideoEpisode.createDownloadTask(vodName: String?, vodPic: String?, lineIndex: Int): Task {
    val manager = VideoDownloadManager.getInstance()
    val key = downloadKey()
    // Returns the existing task when one exists, so repeated calls for the same url never create a
    // second task or file.
    manager.getTask(key)?.let { return it }
    val remoteUrl = url ?: ""
    // Takes the last path segment of the resolved url and drops the query, so ".../ep01.m3u8?t=1"
    // gives "ep01.m3u8" and the extension "m3u8". A missing extension or one longer than five
    // characters falls back to mp4, and the file itself is named after the key.
    val name = NormalVideoDownloadUri.resolveUrl(remoteUrl).substringBefore('?').substringAfterLast('/')
    val extension = name.substringAfterLast('.', "").takeIf { it.isNotEmpty() && it.length <= 5 } ?: "mp4"
    val file = File(manager.downloadDir, "$key.$extension")
    val info = NormalVideoDownloadUri.VideoInfo(videoId, vodName, title, index, vodPic, lineIndex)
    return Task(key, NormalVideoDownloadUri(remoteUrl, file, info))
}

/**
 * 交给下载管理开始下载
 */
fun Task.startDownload() {
    VideoDownloadManager.getInstance().start(this)
}
