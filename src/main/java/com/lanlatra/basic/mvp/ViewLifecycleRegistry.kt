/*
 * A lifecycle registry set straight to RESUMED, so observers added later are brought up to RESUMED
 * at once; destroy() then sends ON_DESTROY.
 */
package com.lanlatra.basic.mvp

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Dialog 等宿主的生命周期：创建后即为 RESUMED，destroy() 时发出 ON_DESTROY。
 */
class ViewLifecycleRegistry(owner: LifecycleOwner) : LifecycleRegistry(owner) {

    init {
        currentState = Lifecycle.State.RESUMED
    }

    fun destroy() {
        handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
