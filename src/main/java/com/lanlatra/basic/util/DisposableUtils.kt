/*
 * Builds Disposable handles whose callback runs on the first dispose call only.
 */
package com.lanlatra.basic.util

object DisposableUtils {
    /** 创建句柄：第一次 dispose 时执行 onDispose */
    @JvmStatic
    fun create(onDispose: () -> Unit): Disposable = object : Disposable {
        // Volatile, so isDisposed sees a dispose made on another thread.
        @Volatile
        private var disposed = false

        override fun dispose() {
            if (!disposed) {
                disposed = true
                onDispose()
            }
        }

        override fun isDisposed(): Boolean = disposed
    }
}
