/*
 * Subclasses supply info; localPath is computed from file on each read, so the two cannot drift
 * apart.
 */
package com.lanlatra.video.download

import java.io.File

/**
 * 一个下载的来源地址与本地文件
 */
abstract class DownloadUri(val remoteUrl: String, val file: File) {

    val localPath: String
        get() = file.absolutePath

    /** 下载内容的描述 */
    abstract val info: Any
}
