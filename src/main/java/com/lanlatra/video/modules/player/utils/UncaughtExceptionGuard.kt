/*
 * Makes itself the process-wide default uncaught exception handler and forwards each uncaught
 * exception to whichever handler was the default when enable ran.
 */
package com.lanlatra.video.modules.player.utils

/**
 * 接管默认的未捕获异常处理器，异常交给原来的处理器处理
 */
object UncaughtExceptionGuard : Thread.UncaughtExceptionHandler {
  @Volatile
  private var previousHandler: Thread.UncaughtExceptionHandler? = null

  @Volatile
  private var installed = false

  @Synchronized
  fun enable() {
    // Repeated calls return early, so the saved handler is never replaced by this object.
    if (installed) return
    installed = true
    previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler(this)
  }

  @Synchronized
  fun disable() {
    if (!installed) return
    installed = false
    Thread.setDefaultUncaughtExceptionHandler(previousHandler)
  }

  override fun uncaughtException(thread: Thread, throwable: Throwable) {
    previousHandler?.uncaughtException(thread, throwable)
  }
}
