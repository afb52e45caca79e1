/*
 * Maps a Class key to one instance in a concurrent map. Registering a class again replaces its
 * instance, and a lookup matches only the exact Class used when registering.
 */
package com.lanlatra.basic.service

import java.util.concurrent.ConcurrentHashMap

/**
 * 服务注册表：App 启动时注册接口的实现，调用方按接口查找，未注册时返回 null。
 */
object ServiceLocator {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(serviceClass: Class<T>, service: T) {
        services[serviceClass] = service
    }

    @JvmStatic
    fun <T> getService(serviceClass: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return services[serviceClass] as T?
    }
}
