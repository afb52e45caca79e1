/*
 * Declares a single predicate over a possibly null Activity.
 */
package app.video.activity.check

import android.app.Activity

/** 判断当前页面是否满足某个条件（由实现方定义） */
interface ActivityChecker {
    fun check(activity: Activity?): Boolean
}
