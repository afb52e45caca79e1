/*
 * Reports whether the app is in the foreground: true only when the current activity is a
 * LifecycleOwner that is at least RESUMED.
 */
package com.lanlatra.video.modules.room.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lanlatra.basic.app.App

/** 应用是否在前台：当前页面处于 resumed */
fun isAppForeground(): Boolean {
    val activity = App.getCurrentActivity() as? LifecycleOwner ?: return false
    return activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}
