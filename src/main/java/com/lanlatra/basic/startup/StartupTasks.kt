/*
 * Runs app initialisation through AppInitializer with the application context from App.
 */
package com.lanlatra.basic.startup

import com.lanlatra.basic.app.App
import com.lanlatra.basic.app.AppInitializer

/**
 * 权限就绪后执行的启动任务。
 */
object StartupTasks {
    fun run() {
        AppInitializer.init(App.getContext())
    }
}
