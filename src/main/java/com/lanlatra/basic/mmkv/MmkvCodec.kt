package com.lanlatra.basic.mmkv

import com.lanlatra.basic.util.GsonUtil

/**
 * 把对象存成 "类名:JSON" 文字，读回时按类名还原。
 */
object MmkvCodec {
    fun encode(value: Any?): String? = value?.let { "${it.javaClass.name}:${GsonUtil.getGson().toJson(it)}" }

    fun decode(stored: Any?): Any? {
        val text = stored as? String ?: return null
        val split = text.indexOf(':')
        if (split <= 0) return null
        return GsonUtil.getGson().fromJson(text.substring(split + 1), Class.forName(text.substring(0, split)))
    }
}
