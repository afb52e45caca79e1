/*
 * Finds an Activity of a given class behind a Context by unwrapping ContextWrapper layers. A
 * reified overload supplies the class for Kotlin callers.
 */
package com.lanlatra.basic.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityUtils {
    /** 从 Context（可能被 ContextWrapper 包装）中取出所在的 Activity */
    @JvmStatic
    fun <T : Activity> getActivityByContext(context: Context, clazz: Class<T>): T {
        var ctx: Context? = context
        while (ctx != null) {
            if (clazz.isInstance(ctx)) return clazz.cast(ctx)!!
            // A context that is not a wrapper ends the walk, which leads to the exception below.
            ctx = (ctx as? ContextWrapper)?.baseContext
        }
        throw IllegalArgumentException("no ${clazz.simpleName} in $context")
    }

    inline fun <reified T : Activity> getActivityByContext(context: Context): T =
        getActivityByContext(context, T::class.java)
}
