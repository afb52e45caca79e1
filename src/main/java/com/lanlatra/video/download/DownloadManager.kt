/*
 * Contract for a keyed download registry: callers start tasks, look them up by key or list them
 * all, and register callbacks that hear about every task change.
 */
package com.lanlatra.video.download

/**
 * 下载管理：按 key 保存任务，任务变化时在主线程通知回调
 */
interface DownloadManager {

    fun getTask(key: String): Task?

    /** 全部任务，按加入顺序 */
    fun getTasks(): List<Task>

    /** 加入并开始任务；已完成或正在进行的同 key 任务不会重复下载 */
    fun start(task: Task)

    fun addCallback(callback: Callback)

    fun removeCallback(callback: Callback)

    interface Callback {
        fun onTaskChanged(task: Task?)
    }
}
