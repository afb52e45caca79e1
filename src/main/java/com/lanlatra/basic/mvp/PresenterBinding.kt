package com.lanlatra.basic.mvp

import kotlin.reflect.KClass

/**
 * 宿主要用的 presenter 类，按下标由 lazyPresenter 取用；每个类要有 (Context) 构造器。
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class PresenterBinding(vararg val value: KClass<*>)
