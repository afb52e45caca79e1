package com.lanlatra.basic.annotation

/** 页面使用透明状态栏（内容延伸到状态栏下） */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TranslucentStatusBar
