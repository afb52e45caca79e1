/*
 * Keeps listeners in insertion order under a lock; registering an equal listener again changes
 * nothing.
 */
package app.common

/**
 * 应用事件的监听登记；同一个监听者只登记一次。
 */
object EventHub {
    interface Listener

    private val listeners = LinkedHashSet<Listener>()

    fun register(listener: Listener) {
        synchronized(listeners) { listeners.add(listener) }
    }
}
