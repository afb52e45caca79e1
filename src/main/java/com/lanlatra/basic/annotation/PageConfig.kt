package com.lanlatra.basic.annotation

/** 页面配置标记 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class PageConfig
