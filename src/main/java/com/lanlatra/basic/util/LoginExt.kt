/*
 * Opens the login screen through ARouter path-based navigation from this context.
 */
package com.lanlatra.basic.util

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter

/** 打开登录页 */
fun Context.startLogin() {
    ARouter.getInstance().build("/user/login").navigation(this)
}
