package core.store

import com.tencent.mmkv.MMKV

/**
 * 应用的键值存储（MMKV 默认实例）。
 */
object Prefs {
    private val store: MMKV get() = MMKV.defaultMMKV()

    @JvmStatic
    fun put(key: String, value: String?) = store.encode(key, value)

    @JvmStatic
    fun put(key: String, value: Int) = store.encode(key, value)

    @JvmStatic
    fun put(key: String, value: Long) = store.encode(key, value)

    @JvmStatic
    fun put(key: String, value: Boolean) = store.encode(key, value)

    @JvmStatic
    fun getString(key: String): String? = store.decodeString(key)

    @JvmStatic
    fun getInt(key: String): Int = store.decodeInt(key)

    @JvmStatic
    fun getLong(key: String): Long = store.decodeLong(key)

    @JvmStatic
    fun getBoolean(key: String): Boolean = store.decodeBool(key)

    @JvmStatic
    fun get(key: String): Any? = store.getValue(key)

    @JvmStatic
    fun remove(key: String) = store.remove(key)
}
