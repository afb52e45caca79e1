/*
 * Posts Runnables to the main thread and cancels them all when the owner's lifecycle reaches
 * ON_DESTROY. pending maps each caller's Runnable to the wrapper actually posted, so removeAction
 * can cancel by the caller's object.
 */
package com.lanlatra.basic.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 主线程 Handler，宿主销毁时丢弃所有未执行的任务，之后不再接受任务。
 */
class LifeHandler(owner: LifecycleOwner) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * 等待执行的任务 -> 实际投递的包装
     */
    private val pending = HashMap<Runnable, Runnable>()

    private var destroyed = false

    init {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroyed = true
                pending.clear()
                // A null token removes every callback and message this handler holds.
                handler.removeCallbacksAndMessages(null)
            }
        })
    }

    fun postAction(action: Runnable): Boolean = postActionDelayed(action, 0)

    fun postActionDelayed(action: Runnable, delayMillis: Long): Boolean {
        // After destroy, posts are refused and return false.
        if (destroyed) return false
        val wrapper = Runnable {
            // The entry is removed before the action runs, so removeAction returns false once the
            // action has started.
            pending.remove(action)
            action.run()
        }
        pending[action] = wrapper
        return handler.postDelayed(wrapper, delayMillis)
    }

    /**
     * 返回任务是否还在等待执行
     */
    fun removeAction(action: Runnable): Boolean {
        val wrapper = pending.remove(action) ?: return false
        handler.removeCallbacks(wrapper)
        return true
    }
}
