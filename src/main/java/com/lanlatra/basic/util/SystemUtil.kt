/*
 * Device model, brand and Android release from Build, with null turned into empty strings.
 */
package com.lanlatra.basic.util

import android.os.Build

object SystemUtil {
    @JvmStatic
    fun getSystemModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getDeviceBrand(): String = Build.BRAND ?: ""
}
