package com.lanlatra.basic.module

/**
 * 应用插件：由 App 启动时创建并初始化。
 */
abstract class BaseModule {
    abstract fun getName(): String

    open fun onInit() {}
}
