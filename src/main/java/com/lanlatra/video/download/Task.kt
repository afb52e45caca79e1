/*
 * Mutable download task whose state and byte counts can be set only by code in the same module,
 * because the setters are internal.
 */
package com.lanlatra.video.download

/**
 * 一个下载任务；状态与进度只在主线程更新
 */
class Task(val key: String, val downloadUri: DownloadUri) {

    var state: DownloadState = DownloadState.Waiting
        internal set

    /** 已下载字节数 */
    var downloadedBytes: Long = 0
        internal set

    /** 总字节数，未知时为 -1 */
    var totalBytes: Long = -1
        internal set
}
