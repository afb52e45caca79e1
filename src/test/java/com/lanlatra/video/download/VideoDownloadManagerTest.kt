/*
 * Runs downloads through VideoDownloadManager against paths routed on apiServer. It checks each
 * task's final state, its file contents and byte counts, and the states reported to a callback.
 * The download helper registers a callback that keeps only this episode's key and starts the task.
 * It then waits for Completed or Failed and removes the callback again, so later tests do not keep
 * appending to a finished list.
 */
package com.lanlatra.video.download

import apiserver.ApiServer
import apiserver.ApiServerRule
import apiserver.idleUntil
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.video.modules.player.ext.createDownloadTask
import com.lanlatra.video.modules.player.ext.downloadKey
import com.lanlatra.video.modules.player.ext.startDownload
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoDownloadManagerTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val manager = VideoDownloadManager.getInstance()

    /** Downloads [episode], recording the states the callback reports for its task. */
    private fun download(episode: VideoEpisode): Pair<Task, List<DownloadState>> {
        val states = ArrayList<DownloadState>()
        val callback = object : DownloadManager.Callback {
            override fun onTaskChanged(task: Task?) {
                // Callbacks can be handed other tasks or null; the safe call drops null, and the
                // key filter keeps only this episode's changes.
                if (task?.key == episode.downloadKey()) {
                    states.add(task.state)
                }
            }
        }
        manager.addCallback(callback)
        val task = episode.createDownloadTask("测试视频", "cover.png", 0)
        task.startDownload()
        // The wait stops on either end state, so a failing download returns too. Failed is matched
        // with is because it is a type, while Completed is compared as a single value.
        idleUntil { task.state == DownloadState.Completed || task.state is DownloadState.Failed }
        manager.removeCallback(callback)
        return task to states
    }

    @Test
    fun servedEpisodeEndsCompletedWithItsBytesOnDisk() {
        // 100 KiB of a repeating pattern: byte i is 7·i + 3 truncated to a byte, e.g. index 1
        // gives 10. A dropped or misplaced chunk would change the compared array.
        val bytes = ByteArray(100 * 1024) { (it * 7 + 3).toByte() }
        apiServer.server.route("GET", "video/episode-1.mp4", ApiServer.Handler { bytes })
        val episode = VideoEpisode("第1集", apiServer.server.baseUrl + "video/episode-1.mp4")

        val (task, states) = download(episode)

        assertEquals(DownloadState.Completed, task.state)
        assertSame(task, manager.getTask(episode.downloadKey()))
        assertTrue(manager.getTasks().contains(task))
        val file = task.downloadUri.file
        assertTrue(file.path.contains("download"))
        assertArrayEquals(bytes, file.readBytes())
        assertEquals(bytes.size.toLong(), task.downloadedBytes)
        assertEquals(bytes.size.toLong(), task.totalBytes)
        // The first reported state must be Waiting and the last Completed, with Downloading
        // somewhere between them.
        assertEquals(DownloadState.Waiting, states.first())
        assertTrue(states.contains(DownloadState.Downloading))
        assertEquals(DownloadState.Completed, states.last())
        val info = (task.downloadUri as NormalVideoDownloadUri).info
        assertEquals("测试视频", info.videoName)
        assertEquals("第1集", info.episodeName)
    }

    @Test
    fun missingEpisodeEndsFailed() {
        // Nothing is routed for this path in this test, so the download must end Failed and leave
        // no file behind.
        val episode = VideoEpisode("第2集", apiServer.server.baseUrl + "video/missing.mp4")

        val (task, states) = download(episode)

        assertTrue(task.state is DownloadState.Failed)
        assertTrue(states.last() is DownloadState.Failed)
        assertFalse(task.downloadUri.file.exists())
    }
}
