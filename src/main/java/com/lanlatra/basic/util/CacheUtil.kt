/*
 * Hands out one live concurrent map that callers change directly. Null keys or values throw.
 */
package com.lanlatra.basic.util

/** 进程内缓存（如解析过的 raw 资源），按键存取 */
object CacheUtil {
    private val cache: MutableMap<String, Any?> = java.util.concurrent.ConcurrentHashMap()

    @JvmStatic
    fun getCache(): MutableMap<String, Any?> = cache
}
