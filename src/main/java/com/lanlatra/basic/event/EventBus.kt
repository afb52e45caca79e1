package com.lanlatra.basic.event

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 应用内事件总线：监听者注册后收到发布的事件。
 */
class EventBus private constructor() {
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun interface Listener {
        fun onEvent(event: Any?)
    }

    fun register(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    companion object {
        private val DEFAULT = EventBus()

        @JvmStatic
        fun getDefault(): EventBus = DEFAULT
    }
}
