/*
 * Builds MD5 request signatures of 32 hex characters from name/value pairs. The bean overload
 * turns an object's Gson fields into strings and reuses the map overload.
 */
package com.lanlatra.basic.util

import java.security.MessageDigest

/**
 * 请求签名：参数按名称排序拼成 name=value&…，末尾接 &key=密钥，取 MD5（小写十六进制）。
 * 空值不参与；对象按它的 JSON 字段签名。
 */
object SignUtils {
    @JvmStatic
    fun sign(params: Map<String, Any?>, key: String): String {
        // Example: {b=2, a=1, c=null} with key K signs "a=1&b=2&key=K". An empty map signs
        // "&key=K".
        val text = params.filterValues { it != null }.toSortedMap()
            .entries.joinToString("&") { "${it.key}=${it.value}" }
        val digest = MessageDigest.getInstance("MD5").digest("$text&key=$key".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun sign(bean: Any, key: String): String {
        val fields = GsonUtil.getGson().toJsonTree(bean).asJsonObject.entrySet()
            .filter { !it.value.isJsonNull }
            .associate { it.key to it.value.asString }
        return sign(fields, key)
    }
}
