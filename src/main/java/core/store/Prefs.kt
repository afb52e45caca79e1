/*
 * Reads and writes values in MMKV's default instance, which store fetches on every access rather
 * than keeping. Lists are saved as JSON strings through the shared Gson instance and read back
 * into typed lists.
 */
package core.store

import com.google.gson.reflect.TypeToken
import com.lanlatra.basic.util.GsonUtil
import com.tencent.mmkv.MMKV

/**
 * 应用的键值存储（MMKV 默认实例）。
 */
object Prefs {
    @PublishedApi
    internal val store: MMKV get() = MMKV.defaultMMKV()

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

    /**
     * decodeInt, decodeLong and decodeBool return 0 or false for a missing key, so a stored zero
     * can't be told apart from an absent key.
     */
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

    /** 列表以 JSON 保存 */
    @JvmStatic
    fun <T> putList(key: String, list: List<T>?, type: Class<T>) =
        store.encode(key, GsonUtil.getGson().toJson(list, TypeToken.getParameterized(List::class.java, type).type))

    /**
     * Reified T lets the anonymous TypeToken capture List<T> with its real element type, so Gson
     * builds elements of T; a missing key gives null.
     */
    inline fun <reified T> getList(key: String): List<T>? =
        store.decodeString(key)?.let { GsonUtil.getGson().fromJson<List<T>>(it, object : TypeToken<List<T>>() {}.type) }
}
