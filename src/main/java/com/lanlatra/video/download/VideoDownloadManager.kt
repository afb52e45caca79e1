/*
 * Runs downloads one at a time on a single daemon worker thread, writing each into a '.part' file
 * beside its target and renaming it into place on success. start registers the task under its key,
 * resets it and queues it; the worker then reports Downloading, throttled progress, and Completed
 * or Failed by posting to the main looper. Task fields therefore change on the main thread, where
 * callbacks are also notified. The task map is guarded by the instance lock, and one lazily
 * created instance is shared through getInstance.
 */
package com.lanlatra.video.download

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.lanlatra.basic.app.App
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 视频下载：用 OkHttp 在后台线程把地址下载到 filesDir/download 下的文件，
 * 进度与状态在主线程通知回调。任务只保存在内存中。
 */
class VideoDownloadManager private constructor() : DownloadManager {

    /**
     * LinkedHashMap keeps first-insertion order for getTasks; re-putting an existing key replaces
     * the value without moving it in that order.
     */
    private val tasks = LinkedHashMap<String, Task>()
    private val callbacks = ArrayList<DownloadManager.Callback>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val client = OkHttpClient()
    /**
     * One thread means queued tasks download strictly one after another; the thread is a daemon,
     * so it does not keep the JVM alive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "video-download").apply { isDaemon = true }
    }

    /** 下载文件所在目录 */
    val downloadDir: File
        get() = File(App.getInstance().filesDir, "download")

    @Synchronized
    override fun getTask(key: String): Task? = tasks[key]

    @Synchronized
    override fun getTasks(): List<Task> = ArrayList(tasks.values)

    /** 在主线程调用 */
    override fun start(task: Task) {
        // The duplicate checks and the insert share one lock, so two starts for the same key
        // cannot both pass the check.
        synchronized(this) {
            val existing = tasks[task.key]
            // A queued or running task with this key wins: the new Task object is dropped and
            // nothing is notified.
            if (existing != null && (existing.state == DownloadState.Waiting || existing.state == DownloadState.Downloading)) {
                return
            }
            // A completed task is downloaded again only if its file no longer exists; a Failed
            // entry is replaced and retried.
            if (existing != null && existing.state == DownloadState.Completed && existing.downloadUri.file.exists()) {
                return
            }
            tasks[task.key] = task
        }
        // Reset before queueing, so a Task object reused from an earlier run starts from zero
        // bytes with an unknown size.
        task.state = DownloadState.Waiting
        task.downloadedBytes = 0
        task.totalBytes = -1
        notifyChanged(task)
        // If another task is running, this one stays in the executor queue and keeps showing
        // Waiting.
        executor.execute { download(task) }
    }

    override fun addCallback(callback: DownloadManager.Callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    override fun removeCallback(callback: DownloadManager.Callback) {
        callbacks.remove(callback)
    }

    private fun download(task: Task) {
        val target = task.downloadUri.file
        // For example, 'ep1.mp4' is written as 'ep1.mp4.part', so the target name appears only
        // after the whole body has been read.
        val part = File(target.parentFile, target.name + ".part")
        var downloaded = 0L
        var total = -1L
        try {
            // If the directory cannot be made, opening the part file throws and the task ends as
            // Failed.
            target.parentFile?.mkdirs()
            val request = Request.Builder().url(NormalVideoDownloadUri.resolveUrl(task.downloadUri.remoteUrl)).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Any non-2xx status becomes an exception, so it goes down the same failure
                    // path as I/O errors.
                    throw IOException("HTTP ${response.code()}")
                }
                val body = response.body() ?: throw IOException("empty body")
                // contentLength is -1 when the server sends no length, so total can stay unknown
                // for the whole download.
                total = body.contentLength()
                // Zero makes the first chunk report at once, since uptime is well past 200 ms by
                // then.
                var lastReport = 0L
                postProgress(task, DownloadState.Downloading, 0, total)
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) {
                                break
                            }
                            output.write(buffer, 0, read)
                            downloaded += read
                            // 进度最多每 200 毫秒通知一次
                            val now = SystemClock.uptimeMillis()
                            // For example, chunks at 0, 50, 120 and 210 ms after a report post
                            // only the 210 ms one; the final count goes out with Completed.
                            if (now - lastReport >= 200) {
                                lastReport = now
                                postProgress(task, DownloadState.Downloading, downloaded, total)
                            }
                        }
                    }
                }
                // File.renameTo is not guaranteed to overwrite an existing file, so any old target
                // is deleted first.
                if (target.exists()) {
                    target.delete()
                }
                if (!part.renameTo(target)) {
                    throw IOException("cannot move ${part.name}")
                }
                // With an unknown length the total becomes the bytes read, e.g. 5,000,000 read
                // with total -1 reports 5,000,000 of 5,000,000.
                postProgress(task, DownloadState.Completed, downloaded, if (total >= 0) total else downloaded)
            }
        } catch (e: Exception) {
            // Any exception, including the HTTP and rename errors above, discards the partial
            // file, while the Failed update keeps the byte count reached.
            part.delete()
            postProgress(task, DownloadState.Failed(e), downloaded, total)
        }
    }

    private fun postProgress(task: Task, state: DownloadState, downloaded: Long, total: Long) {
        // Posts from this worker run in posting order on the main looper, so a late progress
        // update cannot overwrite Completed or Failed.
        mainHandler.post {
            task.state = state
            task.downloadedBytes = downloaded
            task.totalBytes = total
            notifyChanged(task)
        }
    }

    private fun notifyChanged(task: Task) {
        // Iterating a copy lets a callback add or remove callbacks during notification without
        // breaking the loop.
        for (callback in ArrayList(callbacks)) {
            callback.onTaskChanged(task)
        }
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still create a
         * single instance.
         */
        private val manager by lazy { VideoDownloadManager() }

        @JvmStatic
        fun getInstance(): VideoDownloadManager = manager
    }
}
