/*
 * Handle for cancelling work and asking whether it has been cancelled.
 */
package com.lanlatra.basic.util

/** 可取消的异步任务句柄 */
interface Disposable {
    fun dispose()

    fun isDisposed(): Boolean
}
