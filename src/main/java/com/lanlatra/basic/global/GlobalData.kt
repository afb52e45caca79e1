package com.lanlatra.basic.global

import android.os.Handler
import android.os.Looper

/**
 * 按类型保存的全局数据（用户、配置等），值变化时在主线程通知观察者。
 */
class GlobalData private constructor() {
    private val values = HashMap<Class<*>, Any>()
    private val observers = HashMap<Class<*>, MutableList<(Any?) -> Unit>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    fun <T> get(type: Class<T>): T? = synchronized(values) { values[type] as T? }

    fun <T : Any> put(type: Class<T>, value: T) {
        synchronized(values) { values[type] = value }
        notifyObservers(type, value)
    }

    fun clear(type: Class<*>) {
        synchronized(values) { values.remove(type) }
        notifyObservers(type, null)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> observe(type: Class<T>, observer: (T?) -> Unit) {
        synchronized(observers) {
            observers.getOrPut(type) { ArrayList() }.add(observer as (Any?) -> Unit)
        }
    }

    private fun notifyObservers(type: Class<*>, value: Any?) {
        val list = synchronized(observers) { observers[type]?.toList() } ?: return
        val notify = Runnable { list.forEach { it(value) } }
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else mainHandler.post(notify)
    }

    companion object {
        private val instance = GlobalData()

        @JvmStatic
        fun getInstance(): GlobalData = instance
    }
}
