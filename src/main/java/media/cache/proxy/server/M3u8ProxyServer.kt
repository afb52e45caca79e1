package media.cache.proxy.server

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import kotlin.concurrent.thread

/**
 * 本地 m3u8 的 HTTP 代理：把 file:// 地址换成本机 HTTP 地址，由一个后台线程按路径读文件返回
 */
class M3u8ProxyServer private constructor() {
    private val server = ServerSocket(0, 8, InetAddress.getLoopbackAddress())

    init {
        thread(isDaemon = true, name = "m3u8-proxy") {
            while (!server.isClosed) {
                // A failed accept ends the loop instead of retrying.
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    socket.use {
                        val line = it.getInputStream().bufferedReader().readLine() ?: return@use
                        // Takes the second space-separated token of a request line such as GET
                        // /path HTTP/1.1. A line without one falls back to /, which is a directory
                        // and so gets a 404.
                        val path = URLDecoder.decode(line.split(" ").getOrElse(1) { "/" }, "UTF-8")
                        val file = File(path)
                        val out = it.getOutputStream()
                        if (file.isFile) {
                            // Any file not ending in .m3u8 is sent as an MPEG-TS segment.
                            val type = if (path.endsWith(".m3u8")) "application/vnd.apple.mpegurl" else "video/mp2t"
                            out.write("HTTP/1.1 200 OK\r\nContent-Type: $type\r\nContent-Length: ${file.length()}\r\nConnection: close\r\n\r\n".toByteArray())
                            file.inputStream().use { input -> input.copyTo(out) }
                        } else {
                            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
                        }
                        out.flush()
                    }
                }
            }
        }
    }

    /** file:// 地址对应的代理地址；其它地址原样返回 */
    fun getProxyUrl(url: String): String? {
        if (!url.startsWith("file://")) return url
        return "http://127.0.0.1:${server.localPort}${url.removePrefix("file://")}"
    }

    companion object {
        /**
         * Lazy, so the socket and its thread start only on the first getInstance call.
         */
        private val INSTANCE by lazy { M3u8ProxyServer() }

        @JvmStatic
        fun getInstance(): M3u8ProxyServer = INSTANCE
    }
}
