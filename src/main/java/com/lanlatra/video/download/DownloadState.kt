package com.lanlatra.video.download

/**
 * 下载任务的状态
 */
sealed class DownloadState {
    /** 已加入队列，等待开始 */
    object Waiting : DownloadState()

    /** 下载中 */
    object Downloading : DownloadState()

    /** 已完成，文件在 DownloadUri.file */
    object Completed : DownloadState()

    /** 失败 */
    class Failed(val error: Throwable) : DownloadState()
}
