package com.lanlatra.basic.config.flag

import core.store.Prefs

/**
 * 开关标记：以 "flag." 为前缀保存在 Prefs 中
 */
object FlagStore {
    fun has(name: String): Boolean = Prefs.getBoolean("flag.$name")
}
