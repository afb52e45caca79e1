package com.lanlatra.basic.global

import android.os.Handler
import android.os.Looper
import com.lanlatra.basic.util.GsonUtil
import core.store.Prefs

/**
 * 按类型保存的全局数据（用户、配置等），持久化到 Prefs，值变化时在主线程通知观察者（清除时为 null）。
 */
class GlobalData private constructor() {
    private val values = HashMap<Class<*>, Any>()
    private val observers = HashMap<Class<*>, MutableList<(Any?) -> Unit>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    fun <T> get(type: Class<T>): T? = synchronized(values) {
        values[type] as T? ?: Prefs.getString(KEY_PREFIX + type.name)?.let { json ->
            GsonUtil.getGson().fromJson(json, type)?.also { values[type] = it as Any }
        }
    }

    fun <T : Any> put(type: Class<T>, value: T) {
        synchronized(values) {
            values[type] = value
            Prefs.put(KEY_PREFIX + type.name, GsonUtil.getGson().toJson(value))
        }
        notifyObservers(type, value)
    }

    fun clear(type: Class<*>) {
        synchronized(values) {
            values.remove(type)
            Prefs.remove(KEY_PREFIX + type.name)
        }
        notifyObservers(type, null)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> observe(type: Class<T>, observer: (T?) -> Unit) {
        synchronized(observers) {
            observers.getOrPut(type) { ArrayList() }.add(observer as (Any?) -> Unit)
        }
    }

    fun removeObserver(type: Class<*>, observer: (Any?) -> Unit) {
        synchronized(observers) { observers[type]?.remove(observer) }
    }

    private fun notifyObservers(type: Class<*>, value: Any?) {
        val list = synchronized(observers) { observers[type]?.toList() } ?: return
        val notify = Runnable { list.forEach { it(value) } }
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else mainHandler.post(notify)
    }

    companion object {
        private const val KEY_PREFIX = "global_data_"
        private val instance = GlobalData()

        @JvmStatic
        fun getInstance(): GlobalData = instance
    }
}
