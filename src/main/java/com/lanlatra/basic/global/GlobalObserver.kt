package com.lanlatra.basic.global

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 在界面的生命周期内观察 GlobalData 中某个类型的值，界面销毁时自动移除。
 */
object GlobalObserver {
    /**
     * @param notifyCurrent 为 true 时立即用当前值回调一次
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    @JvmOverloads
    fun <T> observe(owner: LifecycleOwner, type: Class<T>, observer: (T) -> Unit, notifyCurrent: Boolean = false) {
        val data = GlobalData.getInstance()
        val callback = observer as (Any?) -> Unit
        data.observe(type, callback)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) data.removeObserver(type, callback)
        })
        if (notifyCurrent) callback(data.get(type))
    }
}
