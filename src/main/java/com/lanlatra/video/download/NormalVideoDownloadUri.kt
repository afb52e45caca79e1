/*
 * Describes one episode download and normalizes episode URLs that arrive as a JSON array of
 * alternatives.
 */
package com.lanlatra.video.download

import com.google.gson.JsonParser
import java.io.File

/**
 * 普通视频某一集的下载地址
 */
class NormalVideoDownloadUri(remoteUrl: String, file: File, override val info: VideoInfo) :
    DownloadUri(remoteUrl, file) {

    /**
     * 这一集所属的视频与集数
     */
    class VideoInfo(
        val videoId: Int,
        val videoName: String?,
        val episodeName: String?,
        val index: Int,
        val cover: String?,
        val lineIndex: Int
    )

    companion object {
        /**
         * 剧集地址可能是多个备用地址的 JSON 数组（VideoEpisode.getDownloadUrl），此时取第一个；否则原样返回
         */
        @JvmStatic
        fun resolveUrl(url: String): String {
            // Only the trimmed copy is tested and parsed, so a plain URL that fails the check
            // comes back with its surrounding spaces intact.
            val trimmed = url.trim()
            if (trimmed.startsWith("[")) {
                // Input starting with '[' that is not a valid JSON array makes Gson throw here; an
                // empty array falls through and returns the raw string.
                val array = JsonParser.parseString(trimmed).asJsonArray
                if (array.size() > 0) {
                    return array[0].asString
                }
            }
            return url
        }
    }
}
