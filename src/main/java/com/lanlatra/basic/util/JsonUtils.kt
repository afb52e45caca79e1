/*
 * Converts objects to and from JSON with the shared Gson from GsonUtil.
 */
package com.lanlatra.basic.util

object JsonUtils {
    @JvmStatic
    fun toJson(value: Any?): String = GsonUtil.getGson().toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T = GsonUtil.getGson().fromJson(json, type)
}
